/*
 * Declares every server endpoint the buyer app calls as a public static URL_DEF built from a
 * numeric code, an HTTP method and a path. Reads such as areas, sellers, products, orders,
 * coupons, chats and payment status use GET. Login, registration, booking, uploads, payment
 * signing and some deletes use POST. Saves and status changes use PUT. Callers pass these shared
 * instances to the network layer instead of writing paths by hand.
 */
package com.zq.jlg.buyer.api;

import com.zq.core.network.HttpMethod;
import com.zq.core.network.URL_DEF;

/**
 * Codes mostly run 1 to 48 in order, with 3301 for adding a chat record. Some entries share a path
 * but have different codes: getArea1 and getArea2 both query /common/Area/query, and
 * getProductType1 and getProductType2 both query /product/ProductType/query, so the code or the
 * request parameters tell them apart. getAreaSeller reuses code 5 with its own path, as its
 * comment marks it a sub-request of 5.
 */
public class MY_URL_DEF extends URL_DEF {

    //1. 登录
    public static URL_DEF login = new URL_DEF(1,HttpMethod.POST,
            "/account/User/loginPhone");
    //2. 注册
    public static URL_DEF reg = new URL_DEF(2,HttpMethod.POST,
            "/account/User/reg");
    //3. 注册设备
    public static URL_DEF regDevice = new URL_DEF(3,HttpMethod.PUT,
            "/common/Device/save");
    //4. 获取一级区域信息
    public static URL_DEF getArea1 = new URL_DEF(4,HttpMethod.GET,
            "/common/Area/query");
    //5. 获取二级区域信息
    public static URL_DEF getArea2 = new URL_DEF(5,HttpMethod.GET,
            "/common/Area/query");
    
    //6. 查询商家信息
    public static URL_DEF getSeller = new URL_DEF(6,HttpMethod.GET,
            "/crm/Seller/getSeller");
    //7. 查询父级商品分类
    public static URL_DEF getProductType1 = new URL_DEF(7,HttpMethod.GET,
            "/product/ProductType/query");
    //8. 查询子级商品分类
    public static URL_DEF getProductType2 = new URL_DEF(8,HttpMethod.GET,
            "/product/ProductType/query");
    //9. 查询商品
    public static URL_DEF getProductInfo = new URL_DEF(9,HttpMethod.GET,
            "/product/ProductInfo/query");
    //10. 获取商品图片
    public static URL_DEF getImage = new URL_DEF(10,HttpMethod.GET,
            "/s_img/");
    //11. 根据商品分类，查询商品信息
    public static URL_DEF getProductInfoByPid = new URL_DEF(11,HttpMethod.GET,
            "/product/ProductInfo/getProductsByDirId");
    //12. 上传用户头像
    public static URL_DEF uploadMyIcon = new URL_DEF(12,HttpMethod.POST,
            "/account/User/saveMyIcon_byteIn");
    //13. 用户查询资料  
    public static URL_DEF getLoginUserInfo = new URL_DEF(13,HttpMethod.GET,
            "/account/User/myInfo");
    //14. 修改用户资料
    public static URL_DEF saveLoginUserInfo = new URL_DEF(14,HttpMethod.PUT,
            "/account/User/saveMyInfo");
    //15. 预约
    public static URL_DEF orderConfirm = new URL_DEF(15,HttpMethod.POST,
            "/order/OrderInfo/booking");
    
    //16.商家对应的服务列表 getServiceBySeller
    public static URL_DEF getService = new URL_DEF(16,HttpMethod.GET,
            "/product/ServiceInfo/getServiceBySeller");
    
    //17. 查询订单列表
    public static URL_DEF sellerOrderList = new URL_DEF(17,HttpMethod.GET,
            "/order/OrderInfo/sellerOrderList");

    //18. 查询系统时间  
    public static URL_DEF getSystemTime = new URL_DEF(18,HttpMethod.GET,
            "/common/Setting/getSystemTime");

    //19. 获取订单详情
    public static URL_DEF getOrderInfo = new URL_DEF(19,HttpMethod.GET,
            "/order/OrderInfo/buyerOrder");
    //20. 查询地址
    public static URL_DEF getAddress = new URL_DEF(20,HttpMethod.GET,
            "/crm/MemberAddress/queryMyAddress");

    //21. 保存修改社区地址
    public static URL_DEF saveAddress = new URL_DEF(21,HttpMethod.PUT,
            "/crm/MemberAddress/save");
    
    //22. 我的优惠券
    public static URL_DEF getMyCoupon = new URL_DEF(22,HttpMethod.GET,
            "/market/Coupon/getMyCoupon");
    //23. 分享获取优惠券
    public static URL_DEF getShareCouponURL = new URL_DEF(23,HttpMethod.POST,
            "/market/Coupon/doShare");
    
    //24. 保存正常订单
    public static URL_DEF saveOrderInfo = new URL_DEF(24,HttpMethod.PUT,
            "/order/OrderInfo/save");
    
    //25. 保存订单评论 saveComment
    public static URL_DEF saveOrderComment = new URL_DEF(25,HttpMethod.PUT,
            "/order/OrderInfo/saveComment");
    
    //26.关键字商品搜索
    public static URL_DEF searchProduct = new URL_DEF(26,HttpMethod.GET,
            "/product/ProductInfo/doSearch");
    
    //27. 查询评价   
    public static URL_DEF getComment = new URL_DEF(27,HttpMethod.GET,
            "/order/OrderComment/queryBySeller");
    
    //28. 取消订单
    public static URL_DEF cancelOrderInfo = new URL_DEF(28,HttpMethod.PUT,
            "/order/OrderInfo/cancel");
     
    //29.保存意见
    public static URL_DEF saveOptinion = new URL_DEF(29,HttpMethod.PUT,
            "/cms/Opinion/save");
    
    //30. 获取我的聊天列表
    public static URL_DEF getMyChats = new URL_DEF(30,HttpMethod.GET,
            "/im/ChatRecord/getMyChats");
    
    //31. 获取聊天记录 
    public static URL_DEF getChatLastMsg = new URL_DEF(31,HttpMethod.GET,
            "/im/ImMsg/getChatLastMsg");
    
    //32. 获取新消息数量 
    public static URL_DEF getMyNewMsgCount = new URL_DEF(32,HttpMethod.GET,
            "/im/ImMsg/getMyNewMsgCount");
    
    //33. 设置消息已读
    public static URL_DEF setMsgRead = new URL_DEF(33,HttpMethod.PUT,
            "/im/ImMsg/setMsgRead");
    
    //3301. 添加消息记录
    public static URL_DEF addChatRecord = new URL_DEF(3301,HttpMethod.POST,
            "/im/ChatRecord/addChatRecord");
    
    //34.领取新用户优惠券
    public static URL_DEF newUserCoupon = new URL_DEF(34,HttpMethod.POST,
            "/market/Coupon/newUserCoupon");
    
    //35.用户确认订单
    public static URL_DEF confirmOrder = new URL_DEF(35,HttpMethod.PUT,
            "/order/OrderInfo/confirmOrder");
    
    //36.获取商家状态
    public static URL_DEF getSellerStatus = new URL_DEF(36,HttpMethod.GET,
            "/crm/Seller/getSellerStatus");
    
    //37. 获取banner详情
    public static URL_DEF getBanner = new URL_DEF(37,HttpMethod.GET,
            "/market/Banner/query");
    
    //38为会员删除地址
    public static URL_DEF deleteAddress = new URL_DEF(38,HttpMethod.POST,
            "/crm/MemberAddress/del");
    
    //39获取验证码
    public static URL_DEF getCheckCode = new URL_DEF(39,HttpMethod.GET,
            "/account/User/getCheckCode");
    
    //40. 获取支付宝签名
    public static URL_DEF getAliSign = new URL_DEF(40,HttpMethod.POST,
            "/order/Pay/getSignAlipay");
    
    //41. 查询各个状态订单数量
    public static URL_DEF getOrderCount = new URL_DEF(41,HttpMethod.GET,
            "/order/OrderInfo/buyerOrderCountByStatus");
    
    //42.客户端获取某人基本资料
    public static URL_DEF getUserBaseInfo = new URL_DEF(42,HttpMethod.GET,
            "/account/User/getBaseInfo");
    
  //43. 获取常送所需信息
    public static URL_DEF getMyAlways = new URL_DEF(43,HttpMethod.GET,
            "/order/OrderInfo/getMyAlways");
  //44.校验签名
    public static URL_DEF checkReturnSign = new URL_DEF(44,HttpMethod.POST,
            "/order/Pay/checkReturnSign");
    
  //45.获取微信签名信息
    public static URL_DEF getWechatSign = new URL_DEF(45,HttpMethod.POST,
            "/order/Pay/unifiedorder");
    //46.查询交易状态
    public static URL_DEF getPayStatus = new URL_DEF(46,HttpMethod.GET,
            "/order/Pay/getPayStatus");
    //47、查询商家的积分信息
    public static URL_DEF getSellerPoint = new URL_DEF(47,HttpMethod.GET,
            "/crm/Seller/getSellerPoint");
  //48、查询启动页
    public static URL_DEF getStartPage = new URL_DEF(48,HttpMethod.GET,
            "/market/StartPage/query");
    
    //5的子请求：获取地区相邻商家
    public static URL_DEF getAreaSeller = new URL_DEF(5,HttpMethod.GET,
            "/common/Area/getAreaSeller");
}
