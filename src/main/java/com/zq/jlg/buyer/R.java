package com.zq.jlg.buyer;

public final class R {
    public static final class attr {
        public static final int border=0x7f010000;
        public static final int borderBottom=0x7f010004;
        public static final int borderLeft=0x7f010001;
        public static final int borderRight=0x7f010003;
        public static final int borderTop=0x7f010002;
        public static final int radius=0x7f010005;
        public static final int radiusBottom=0x7f010009;
        public static final int radiusLeft=0x7f010006;
        public static final int radiusRight=0x7f010008;
        public static final int radiusTop=0x7f010007;
        public static final int ptr_content=0x7f01000b;
        public static final int ptr_duration_to_close=0x7f01000e;
        public static final int ptr_duration_to_close_header=0x7f01000f;
        public static final int ptr_header=0x7f01000a;
        public static final int ptr_keep_header_when_refresh=0x7f010011;
        public static final int ptr_pull_to_fresh=0x7f010010;
        public static final int ptr_ratio_of_header_height_to_refresh=0x7f01000d;
        public static final int ptr_resistance=0x7f01000c;
        public static final int ptr_rotate_ani_time=0x7f010012;
    }
    public static final class color {
        public static final int GroupSpliterColor=0x7f070015;
        public static final int actionBar_background=0x7f070002;
        public static final int background_main=0x7f070001;
        public static final int error=0x7f07000f;
        public static final int gradientStartColor=0x7f070014;
        public static final int gray=0x7f070005;
        public static final int gray_1=0x7f07000a;
        public static final int green=0x7f070008;
        public static final int high=0x7f070009;
        public static final int hightButton=0x7f070012;
        public static final int index_topBtn_icon=0x7f070011;
        public static final int lightgray=0x7f070006;
        public static final int lightred=0x7f070004;
        public static final int morehightButton=0x7f070013;
        public static final int normal=0x7f070000;
        public static final int red=0x7f070003;
        public static final int start_bg=0x7f070010;
        public static final int tab_bottom_btn=0x7f07000b;
        public static final int tab_bottom_btn_selected=0x7f07000e;
        public static final int tab_bottom_btn_selected_normal=0x7f07000c;
        public static final int tab_bottom_btn_selected_red=0x7f07000d;
        public static final int white=0x7f070007;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
    }
    public static final class drawable {
        public static final int action_bar_background=0x7f020000;
        public static final int avatar=0x7f020001;
        public static final int banner=0x7f020002;
        public static final int banner1=0x7f020003;
        public static final int banner2=0x7f020004;
        public static final int banner3=0x7f020005;
        public static final int base_input=0x7f020006;
        public static final int biao=0x7f020007;
        public static final int border_draw=0x7f020008;
        public static final int bottom_chaoshi=0x7f020009;
        public static final int bottom_chaoshi_no=0x7f02000a;
        public static final int bottom_gouwu=0x7f02000b;
        public static final int bottom_gouwu_no=0x7f02000c;
        public static final int bottom_tab_chaoshi=0x7f02000d;
        public static final int bottom_tab_gouwu=0x7f02000e;
        public static final int bottom_tab_wode=0x7f02000f;
        public static final int bottom_tab_zhuye=0x7f020010;
        public static final int bottom_wode=0x7f020011;
        public static final int bottom_wode_no=0x7f020012;
        public static final int bottom_zhuye=0x7f020013;
        public static final int bottom_zhuye_no=0x7f020014;
        public static final int coupon=0x7f020015;
        public static final int default_image=0x7f020016;
        public static final int draw_action_right_btn_normal=0x7f020017;
        public static final int draw_action_right_btn_selected=0x7f020018;
        public static final int draw_base_button=0x7f020019;
        public static final int draw_base_button_press=0x7f02001a;
        public static final int draw_base_input=0x7f02001b;
        public static final int draw_base_input_selected=0x7f02001c;
        public static final int draw_circle=0x7f02001d;
        public static final int draw_circle_press=0x7f02001e;
        public static final int draw_circle_shop_car=0x7f02001f;
        public static final int draw_circle_view_page=0x7f020020;
        public static final int draw_corners=0x7f020021;
        public static final int draw_corners_press=0x7f020022;
        public static final int draw_down_button_corne=0x7f020023;
        public static final int draw_notifi=0x7f020024;
        public static final int draw_notifi_red=0x7f020025;
        public static final int draw_order_button=0x7f020026;
        public static final int draw_order_button_press=0x7f020027;
        public static final int draw_order_hight_button=0x7f020028;
        public static final int draw_order_hight_button_press=0x7f020029;
        public static final int draw_search_box=0x7f02002a;
        public static final int draw_shop_car_circle=0x7f02002b;
        public static final int home_btn_bg=0x7f02002c;
        public static final int ic_home_as_up_indicator=0x7f02002d;
        public static final int ic_launcher=0x7f02002e;
        public static final int icon_chaoshi=0x7f02002f;
        public static final int icon_fuwu=0x7f020030;
        public static final int icon_home_nor=0x7f020031;
        public static final int icon_home_sel=0x7f020032;
        public static final int icon_jianyi=0x7f020033;
        public static final int icon_kaidian=0x7f020034;
        public static final int icon_laba=0x7f020035;
        public static final int icon_meassage_nor=0x7f020036;
        public static final int icon_meassage_sel=0x7f020037;
        public static final int icon_more_nor=0x7f020038;
        public static final int icon_more_sel=0x7f020039;
        public static final int icon_pingjia=0x7f02003a;
        public static final int icon_selfinfo_nor=0x7f02003b;
        public static final int icon_selfinfo_sel=0x7f02003c;
        public static final int icon_shoucang=0x7f02003d;
        public static final int icon_shousuo=0x7f02003e;
        public static final int icon_square_nor=0x7f02003f;
        public static final int icon_square_sel=0x7f020040;
        public static final int icon_tejia=0x7f020041;
        public static final int icon_tuijian=0x7f020042;
        public static final int icon_xiaoxi=0x7f020043;
        public static final int icon_youhui=0x7f020044;
        public static final int im_friend=0x7f020045;
        public static final int im_my=0x7f020046;
        public static final int input_back=0x7f020047;
        public static final int input_back_error=0x7f020048;
        public static final int join_us=0x7f020049;
        public static final int line_dashed_draw=0x7f02004a;
        public static final int line_dashed_draw_1=0x7f02004b;
        public static final int liren=0x7f02004c;
        public static final int loading=0x7f02004d;
        public static final int login=0x7f02004e;
        public static final int maintab_toolbar_bg=0x7f02004f;
        public static final int market_frist_type_selected=0x7f020050;
        public static final int meishi=0x7f020051;
        public static final int messagescenter_notice=0x7f020052;
        public static final int mianbao=0x7f020053;
        public static final int my_dingdan=0x7f020054;
        public static final int my_dizhi=0x7f020055;
        public static final int my_gengxin=0x7f020056;
        public static final int my_guanyu=0x7f020057;
        public static final int my_jiaru=0x7f020058;
        public static final int my_kaidian=0x7f020059;
        public static final int my_kefu=0x7f02005a;
        public static final int my_tuijian=0x7f02005b;
        public static final int my_yijian=0x7f02005c;
        public static final int my_youhui=0x7f02005d;
        public static final int order=0x7f02005e;
        public static final int order_frist_type_selected=0x7f02005f;
        public static final int peisong=0x7f020060;
        public static final int pl=0x7f020061;
        public static final int press_action_right_btn=0x7f020062;
        public static final int press_base_button=0x7f020063;
        public static final int press_button=0x7f020064;
        public static final int press_button_action=0x7f020065;
        public static final int press_draw_circle=0x7f020066;
        public static final int press_high_button=0x7f020067;
        public static final int press_order_button=0x7f020068;
        public static final int press_order_hight_button=0x7f020069;
        public static final int press_product_title_tag=0x7f02006a;
        public static final int ptr_rotate_arrow=0x7f02006b;
        public static final int qq=0x7f02006c;
        public static final int sc=0x7f02006d;
        public static final int selector_tab_background=0x7f02006e;
        public static final int setup=0x7f02006f;
        public static final int slide_in_left=0x7f020070;
        public static final int slide_out_right=0x7f020071;
        public static final int star_rating_bar_full=0x7f020072;
        public static final int start1=0x7f020073;
        public static final int tab_home_btn=0x7f020074;
        public static final int tab_host=0x7f020075;
        public static final int tab_message_btn=0x7f020076;
        public static final int tab_more_btn=0x7f020077;
        public static final int tab_selfinfo_btn=0x7f020078;
        public static final int tab_square_btn=0x7f020079;
        public static final int tab_text_color=0x7f02007a;
        public static final int user_icon=0x7f02007b;
        public static final int weixin_pay=0x7f02007c;
        public static final int wexinshare=0x7f02007d;
        public static final int wheel_bg=0x7f02007e;
        public static final int wheel_val=0x7f02007f;
    }
    public static final class id {
        public static final int ScrollView=0x7f0a0068;
        public static final int action_settings=0x7f0a00bd;
        public static final int action_settings_xxx=0x7f0a00be;
        public static final int addBtn=0x7f0a0052;
        public static final int address=0x7f0a0009;
        public static final int address_address=0x7f0a0082;
        public static final int address_area=0x7f0a007f;
        public static final int address_contact=0x7f0a0080;
        public static final int address_phone=0x7f0a0081;
        public static final int ali_pay=0x7f0a007c;
        public static final int area=0x7f0a0008;
        public static final int bmapView=0x7f0a0012;
        public static final int cancel=0x7f0a00a4;
        public static final int car_button=0x7f0a0027;
        public static final int check_code=0x7f0a005a;
        public static final int choise=0x7f0a0010;
        public static final int choiseScrollView=0x7f0a003e;
        public static final int commentCount=0x7f0a0014;
        public static final int commentList=0x7f0a0015;
        public static final int connCon=0x7f0a0030;
        public static final int connect=0x7f0a002f;
        public static final int connectStatus=0x7f0a002e;
        public static final int content=0x7f0a0031;
        public static final int count=0x7f0a0050;
        public static final int coupon=0x7f0a0085;
        public static final int couponState=0x7f0a001f;
        public static final int coupon_choise=0x7f0a0086;
        public static final int coupon_price=0x7f0a008c;
        public static final int createtime=0x7f0a0097;
        public static final int delete=0x7f0a000b;
        public static final int desc=0x7f0a001d;
        public static final int description=0x7f0a001a;
        public static final int distance=0x7f0a0013;
        public static final int edit=0x7f0a002a;
        public static final int emptyCon=0x7f0a00b4;
        public static final int end_order=0x7f0a008e;
        public static final int endtime=0x7f0a001e;
        public static final int findProductMoreBtn=0x7f0a0048;
        public static final int freight=0x7f0a008b;
        public static final int get_check_code=0x7f0a005b;
        public static final int ggCon=0x7f0a00b6;
        public static final int go_address=0x7f0a0074;
        public static final int go_address_con=0x7f0a0073;
        public static final int go_edit=0x7f0a000c;
        public static final int go_look=0x7f0a00a9;
        public static final int go_order=0x7f0a006f;
        public static final int go_order_con=0x7f0a006e;
        public static final int go_pay_order=0x7f0a00b3;
        public static final int go_select_zone=0x7f0a00ab;
        public static final int go_youhui=0x7f0a0072;
        public static final int go_youhui_con=0x7f0a0071;
        public static final int goto_call=0x7f0a00a5;
        public static final int goto_comment=0x7f0a00a7;
        public static final int goto_confirm=0x7f0a00a6;
        public static final int goto_pay=0x7f0a009b;
        public static final int gps=0x7f0a0011;
        public static final int gridView_index_1=0x7f0a0045;
        public static final int horizontalScrollView1=0x7f0a0062;
        public static final int icon=0x7f0a001b;
        public static final int id_clipImageLayout=0x7f0a0076;
        public static final int id_showImage=0x7f0a00b7;
        public static final int imList=0x7f0a002b;
        public static final int imageViewLink1=0x7f0a0039;
        public static final int imageViewr3=0x7f0a003d;
        public static final int imagecar=0x7f0a0051;
        public static final int img_con=0x7f0a006d;
        public static final int infoSettingCon=0x7f0a0069;
        public static final int item_count=0x7f0a00a1;
        public static final int item_name=0x7f0a009f;
        public static final int item_price=0x7f0a00a0;
        public static final int ji_shipping=0x7f0a00b1;
        public static final int jianBtn=0x7f0a004f;
        public static final int leftListView=0x7f0a000e;
        public static final int left_btn=0x7f0a0000;
        public static final int linearLayoutMarket1=0x7f0a005e;
        public static final int link_seller_btn=0x7f0a00ae;
        public static final int listCon=0x7f0a00b0;
        public static final int listview=0x7f0a0005;
        public static final int loadmore_default_footer_progressbar=0x7f0a0054;
        public static final int loadmore_default_footer_tv=0x7f0a0055;
        public static final int loginName=0x7f0a0058;
        public static final int loginNameIcon=0x7f0a006c;
        public static final int loginName_con=0x7f0a0056;
        public static final int loginName_txt=0x7f0a0059;
        public static final int login_btn=0x7f0a005c;
        public static final int login_out_btn=0x7f0a0075;
        public static final int mainCon=0x7f0a00ac;
        public static final int msgList=0x7f0a002c;
        public static final int myInfo_item=0x7f0a0077;
        public static final int name=0x7f0a0006;
        public static final int neticon=0x7f0a0016;
        public static final int network_btn=0x7f0a0029;
        public static final int nickName=0x7f0a006b;
        public static final int noStock=0x7f0a0053;
        public static final int notConnCon=0x7f0a002d;
        public static final int not_login=0x7f0a0026;
        public static final int notifi=0x7f0a0002;
        public static final int notifi1=0x7f0a0028;
        public static final int notifi_icon=0x7f0a0042;
        public static final int notify_text=0x7f0a0043;
        public static final int notify_text_pop=0x7f0a00a8;
        public static final int ok=0x7f0a0079;
        public static final int orderLayout=0x7f0a008f;
        public static final int orderList=0x7f0a0090;
        public static final int orderState=0x7f0a00a3;
        public static final int orderStatus_complete=0x7f0a0094;
        public static final int orderStatus_confirm=0x7f0a0092;
        public static final int orderStatus_order=0x7f0a0091;
        public static final int orderStatus_send=0x7f0a0093;
        public static final int orderTime=0x7f0a00a2;
        public static final int orderno=0x7f0a0095;
        public static final int order_confirm_btn=0x7f0a0089;
        public static final int order_count=0x7f0a0070;
        public static final int order_status=0x7f0a0096;
        public static final int personalImg=0x7f0a00b5;
        public static final int phone=0x7f0a0007;
        public static final int price=0x7f0a004e;
        public static final int productLayout=0x7f0a0064;
        public static final int productList=0x7f0a0065;
        public static final int productListTitle=0x7f0a0044;
        public static final int ptr_classic_header_rotate_view=0x7f0a0023;
        public static final int ptr_classic_header_rotate_view_header_last_update=0x7f0a0022;
        public static final int ptr_classic_header_rotate_view_header_text=0x7f0a0020;
        public static final int ptr_classic_header_rotate_view_header_title=0x7f0a0021;
        public static final int ptr_classic_header_rotate_view_progressbar=0x7f0a0024;
        public static final int realtabcontent=0x7f0a005d;
        public static final int receiveaddress=0x7f0a009e;
        public static final int receivename=0x7f0a009c;
        public static final int receivephone=0x7f0a009d;
        public static final int remark=0x7f0a0087;
        public static final int rightIcon=0x7f0a0078;
        public static final int rightListView=0x7f0a000f;
        public static final int right_btn=0x7f0a0001;
        public static final int save=0x7f0a000a;
        public static final int searchEditText=0x7f0a0003;
        public static final int searchListview=0x7f0a00ad;
        public static final int search_btn=0x7f0a0004;
        public static final int selected_more=0x7f0a00b2;
        public static final int sellTime=0x7f0a005f;
        public static final int seller_time_str=0x7f0a0060;
        public static final int send_choise=0x7f0a0084;
        public static final int send_star=0x7f0a007d;
        public static final int send_time=0x7f0a0083;
        public static final int sending=0x7f0a0033;
        public static final int sendstar=0x7f0a0018;
        public static final int sendtime=0x7f0a0098;
        public static final int service_star=0x7f0a007e;
        public static final int servicestar=0x7f0a0019;
        public static final int settingProfileList=0x7f0a007a;
        public static final int shangjia_btn=0x7f0a00af;
        public static final int shopcarList=0x7f0a0025;
        public static final int show_notify=0x7f0a0041;
        public static final int show_price=0x7f0a0066;
        public static final int start_order=0x7f0a008d;
        public static final int stockNum=0x7f0a004c;
        public static final int stockUnit=0x7f0a004d;
        public static final int submit=0x7f0a0032;
        public static final int tableRow3=0x7f0a003b;
        public static final int tableRowa1=0x7f0a0034;
        public static final int tableRowb1=0x7f0a0035;
        public static final int tableRowb2=0x7f0a003a;
        public static final int tableRowc1=0x7f0a0036;
        public static final int te=0x7f0a004b;
        public static final int textView3=0x7f0a0057;
        public static final int textView_product_header=0x7f0a0047;
        public static final int textView_product_icon=0x7f0a0046;
        public static final int textViewr4=0x7f0a003c;
        public static final int textViewr_linkdes1=0x7f0a0038;
        public static final int textViewr_linktitile1=0x7f0a0037;
        public static final int time=0x7f0a0017;
        public static final int timePicker1=0x7f0a00b8;
        public static final int time_str=0x7f0a00aa;
        public static final int title=0x7f0a001c;
        public static final int top_btn=0x7f0a0067;
        public static final int total_pay=0x7f0a0088;
        public static final int total_price=0x7f0a008a;
        public static final int total_product_price=0x7f0a0099;
        public static final int totalpay=0x7f0a009a;
        public static final int tui=0x7f0a0049;
        public static final int tv_dialog_cancel=0x7f0a00bb;
        public static final int tv_dialog_confirm=0x7f0a00bc;
        public static final int tv_dialog_title=0x7f0a00b9;
        public static final int type_1=0x7f0a0061;
        public static final int type_2=0x7f0a0063;
        public static final int userIcon=0x7f0a006a;
        public static final int viewGroup=0x7f0a0040;
        public static final int viewPager=0x7f0a003f;
        public static final int webview_openshop=0x7f0a000d;
        public static final int weixin_pay=0x7f0a007b;
        public static final int xin=0x7f0a004a;
        public static final int year=0x7f0a00ba;
    }
    public static final class layout {
        public static final int action_bar_activity=0x7f030000;
        public static final int action_bar_main=0x7f030001;
        public static final int action_bar_searchactivity=0x7f030002;
        public static final int address=0x7f030003;
        public static final int address_edit=0x7f030004;
        public static final int address_item=0x7f030005;
        public static final int banner=0x7f030006;
        public static final int choice_city=0x7f030007;
        public static final int choice_city_item_left=0x7f030008;
        public static final int choice_city_item_right=0x7f030009;
        public static final int choice_main=0x7f03000a;
        public static final int choice_main_seller_item=0x7f03000b;
        public static final int comment=0x7f03000c;
        public static final int comment_item=0x7f03000d;
        public static final int coupon=0x7f03000e;
        public static final int coupon_item=0x7f03000f;
        public static final int cube_ptr_classic_default_header=0x7f030010;
        public static final int discount_product=0x7f030011;
        public static final int edit_text=0x7f030012;
        public static final int im_list=0x7f030013;
        public static final int im_list_item=0x7f030014;
        public static final int im_talk=0x7f030015;
        public static final int im_talk_item_friend=0x7f030016;
        public static final int im_talk_item_my=0x7f030017;
        public static final int inc_index_link=0x7f030018;
        public static final int index=0x7f030019;
        public static final int index_product_item=0x7f03001a;
        public static final int index_quickly_item=0x7f03001b;
        public static final int item_loading=0x7f03001c;
        public static final int loadmore_default_footer=0x7f03001d;
        public static final int login=0x7f03001e;
        public static final int main=0x7f03001f;
        public static final int main_frament=0x7f030020;
        public static final int market=0x7f030021;
        public static final int market_product_item=0x7f030022;
        public static final int market_top_btn=0x7f030023;
        public static final int market_type_1=0x7f030024;
        public static final int my_procut=0x7f030025;
        public static final int myinfo=0x7f030026;
        public static final int myinfo_aboutus=0x7f030027;
        public static final int myinfo_edit_icon=0x7f030028;
        public static final int myinfo_item=0x7f030029;
        public static final int myinfo_item_hr=0x7f03002a;
        public static final int myinfo_joinus=0x7f03002b;
        public static final int myinfo_opinion=0x7f03002c;
        public static final int myinfo_profile=0x7f03002d;
        public static final int myinfo_setup=0x7f03002e;
        public static final int network_state=0x7f03002f;
        public static final int online_pay=0x7f030030;
        public static final int order_comment=0x7f030031;
        public static final int order_confirm=0x7f030032;
        public static final int order_fei=0x7f030033;
        public static final int order_info=0x7f030034;
        public static final int order_info_detail=0x7f030035;
        public static final int order_info_detail_item=0x7f030036;
        public static final int order_info_item=0x7f030037;
        public static final int order_info_product_item=0x7f030038;
        public static final int order_pay=0x7f030039;
        public static final int pop_window_market=0x7f03003a;
        public static final int pop_window_notify=0x7f03003b;
        public static final int pop_window_paystatus=0x7f03003c;
        public static final int pop_window_seller=0x7f03003d;
        public static final int product_type_selected=0x7f03003e;
        public static final int proxy=0x7f03003f;
        public static final int search=0x7f030040;
        public static final int service=0x7f030041;
        public static final int service_info=0x7f030042;
        public static final int service_item=0x7f030043;
        public static final int shopcar=0x7f030044;
        public static final int show_cut_img=0x7f030045;
        public static final int start_activity=0x7f030046;
        public static final int tab_item_view=0x7f030047;
        public static final int timepicker=0x7f030048;
        public static final int wechat_result=0x7f030049;
    }
    public static final class menu {
        public static final int address=0x7f090000;
        public static final int buy=0x7f090001;
        public static final int choice_city=0x7f090002;
        public static final int choice_detail=0x7f090003;
        public static final int choice_zone=0x7f090004;
        public static final int comment=0x7f090005;
        public static final int coupon=0x7f090006;
        public static final int discount_product=0x7f090007;
        public static final int login=0x7f090008;
        public static final int main=0x7f090009;
        public static final int my_procut=0x7f09000a;
        public static final int myinfo=0x7f09000b;
        public static final int myinfo_aboutus=0x7f09000c;
        public static final int myinfo_joinus=0x7f09000d;
        public static final int myinfo_opinion=0x7f09000e;
        public static final int myinfo_setup=0x7f09000f;
        public static final int order=0x7f090010;
        public static final int order_comment=0x7f090011;
        public static final int order_confirm=0x7f090012;
        public static final int order_info=0x7f090013;
        public static final int order_info_detail=0x7f090014;
        public static final int order_pay=0x7f090015;
        public static final int service=0x7f090016;
        public static final int shop=0x7f090017;
    }
    public static final class raw {
        public static final int new_order_notifi=0x7f040000;
        public static final int notify=0x7f040001;
    }
    public static final class string {
        public static final int action_settings=0x7f050009;
        public static final int app_name=0x7f050027;
        public static final int app_vison=0x7f050028;
        public static final int comment_default=0x7f050045;
        public static final int coupon=0x7f05001b;
        public static final int cube_ptr_hours_ago=0x7f050008;
        public static final int cube_ptr_last_update=0x7f050005;
        public static final int cube_ptr_minutes_ago=0x7f050007;
        public static final int cube_ptr_pull_down=0x7f050000;
        public static final int cube_ptr_pull_down_to_refresh=0x7f050001;
        public static final int cube_ptr_refresh_complete=0x7f050004;
        public static final int cube_ptr_refreshing=0x7f050003;
        public static final int cube_ptr_release_to_refresh=0x7f050002;
        public static final int cube_ptr_seconds_ago=0x7f050006;
        public static final int default_phone=0x7f050035;
        public static final int email=0x7f050033;
        public static final int hello_world=0x7f05000a;
        public static final int index_title=0x7f05002a;
        public static final int label_back=0x7f050016;
        public static final int label_login=0x7f050014;
        public static final int label_radio=0x7f050017;
        public static final int label_submit=0x7f050015;
        public static final int no_content=0x7f050029;
        public static final int option_default=0x7f050030;
        public static final int order=0x7f05001a;
        public static final int order_detail_bz=0x7f05003d;
        public static final int order_detail_coupon=0x7f050041;
        public static final int order_detail_createtime=0x7f05003b;
        public static final int order_detail_freight=0x7f050040;
        public static final int order_detail_orderno=0x7f050039;
        public static final int order_detail_paydetail=0x7f05003e;
        public static final int order_detail_price=0x7f05003f;
        public static final int order_detail_receiveaddress=0x7f050044;
        public static final int order_detail_receivename=0x7f050043;
        public static final int order_detail_sendtime=0x7f05003c;
        public static final int order_detail_state=0x7f05003a;
        public static final int order_detail_totalpay=0x7f050042;
        public static final int password_hint=0x7f050013;
        public static final int personal_address=0x7f050018;
        public static final int personal_fankui=0x7f050020;
        public static final int personal_gengxin=0x7f050021;
        public static final int personal_guang=0x7f050026;
        public static final int personal_guanyu=0x7f050024;
        public static final int personal_info=0x7f050010;
        public static final int personal_jiaru=0x7f050023;
        public static final int personal_kefu=0x7f05001e;
        public static final int personal_name=0x7f050011;
        public static final int personal_shenqing=0x7f050022;
        public static final int personal_tuichu=0x7f050025;
        public static final int personal_tuijian=0x7f05001d;
        public static final int personal_workTime=0x7f05001f;
        public static final int phone=0x7f050034;
        public static final int pickupAdd=0x7f05001c;
        public static final int title_activity_address=0x7f050037;
        public static final int title_activity_buy=0x7f05000b;
        public static final int title_activity_choice_city=0x7f05004c;
        public static final int title_activity_choice_main=0x7f05004b;
        public static final int title_activity_choice_zone=0x7f05004a;
        public static final int title_activity_comment=0x7f050049;
        public static final int title_activity_coupon=0x7f050036;
        public static final int title_activity_discount_product=0x7f050047;
        public static final int title_activity_login=0x7f050031;
        public static final int title_activity_my_procut=0x7f050048;
        public static final int title_activity_myinfo=0x7f05000d;
        public static final int title_activity_myinfo_aboutus=0x7f05002f;
        public static final int title_activity_myinfo_joinus=0x7f05002e;
        public static final int title_activity_myinfo_opinion=0x7f05002c;
        public static final int title_activity_myinfo_setup=0x7f05002d;
        public static final int title_activity_order=0x7f05000e;
        public static final int title_activity_order_comment=0x7f050050;
        public static final int title_activity_order_confirm=0x7f05004e;
        public static final int title_activity_order_info=0x7f05000f;
        public static final int title_activity_order_info_detail=0x7f050038;
        public static final int title_activity_order_pay=0x7f05004d;
        public static final int title_activity_search=0x7f050051;
        public static final int title_activity_service=0x7f05004f;
        public static final int title_activity_shop=0x7f05000c;
        public static final int title_activity_test_shopcar=0x7f050046;
        public static final int tui_product_title=0x7f05002b;
        public static final int tuijian=0x7f050019;
        public static final int username_hint=0x7f050012;
        public static final int weixin=0x7f050032;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060002;
        public static final int VariableValue=0x7f060004;
        public static final int no_title=0x7f060001;
        public static final int style_titlebar_back=0x7f060003;
    }
    public static final class styleable {
        /** Attributes that can be used with a CustomTextView.
    @see #CustomTextView_border
    @see #CustomTextView_borderBottom
    @see #CustomTextView_borderLeft
    @see #CustomTextView_borderRight
    @see #CustomTextView_borderTop
    @see #CustomTextView_radius
    @see #CustomTextView_radiusBottom
    @see #CustomTextView_radiusLeft
    @see #CustomTextView_radiusRight
    @see #CustomTextView_radiusTop
         */
        public static final int[] CustomTextView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009
        };
        /**
          <p>This symbol is the offset where the {@link com.zq.jlg.buyer.R.attr#border}
          attribute's value can be found in the {@link #CustomTextView} array.
          @attr name com.zq.jlg.buyer:border
        */
        public static final int CustomTextView_border = 0;
        /**
          <p>This symbol is the offset where the {@link com.zq.jlg.buyer.R.attr#borderBottom}
          attribute's value can be found in the {@link #CustomTextView} array.
          @attr name com.zq.jlg.buyer:borderBottom
        */
        public static final int CustomTextView_borderBottom = 4;
        /**
          <p>This symbol is the offset where the {@link com.zq.jlg.buyer.R.attr#borderLeft}
          attribute's value can be found in the {@link #CustomTextView} array.
          @attr name com.zq.jlg.buyer:borderLeft
        */
        public static final int CustomTextView_borderLeft = 1;
        /**
          <p>This symbol is the offset where the {@link com.zq.jlg.buyer.R.attr#borderRight}
          attribute's value can be found in the {@link #CustomTextView} array.
          @attr name com.zq.jlg.buyer:borderRight
        */
        public static final int CustomTextView_borderRight = 3;
        /**
          <p>This symbol is the offset where the {@link com.zq.jlg.buyer.R.attr#borderTop}
          attribute's value can be found in the {@link #CustomTextView} array.
          @attr name com.zq.jlg.buyer:borderTop
        */
        public static final int CustomTextView_borderTop = 2;
        /**
          <p>This symbol is the offset where the {@link com.zq.jlg.buyer.R.attr#radius}
          attribute's value can be found in the {@link #CustomTextView} array.
          @attr name com.zq.jlg.buyer:radius
        */
        public static final int CustomTextView_radius = 5;
        /**
          <p>This symbol is the offset where the {@link com.zq.jlg.buyer.R.attr#radiusBottom}
          attribute's value can be found in the {@link #CustomTextView} array.
          @attr name com.zq.jlg.buyer:radiusBottom
        */
        public static final int CustomTextView_radiusBottom = 9;
        /**
          <p>This symbol is the offset where the {@link com.zq.jlg.buyer.R.attr#radiusLeft}
          attribute's value can be found in the {@link #CustomTextView} array.
          @attr name com.zq.jlg.buyer:radiusLeft
        */
        public static final int CustomTextView_radiusLeft = 6;
        /**
          <p>This symbol is the offset where the {@link com.zq.jlg.buyer.R.attr#radiusRight}
          attribute's value can be found in the {@link #CustomTextView} array.
          @attr name com.zq.jlg.buyer:radiusRight
        */
        public static final int CustomTextView_radiusRight = 8;
        /**
          <p>This symbol is the offset where the {@link com.zq.jlg.buyer.R.attr#radiusTop}
          attribute's value can be found in the {@link #CustomTextView} array.
          @attr name com.zq.jlg.buyer:radiusTop
        */
        public static final int CustomTextView_radiusTop = 7;
        /** Attributes that can be used with a PtrClassicHeader.
    @see #PtrClassicHeader_ptr_rotate_ani_time
         */
        public static final int[] PtrClassicHeader = {
            0x7f010012
        };
        /**
          <p>This symbol is the offset where the {@link com.zq.jlg.buyer.R.attr#ptr_rotate_ani_time}
          attribute's value can be found in the {@link #PtrClassicHeader} array.
          @attr name com.zq.jlg.buyer:ptr_rotate_ani_time
        */
        public static final int PtrClassicHeader_ptr_rotate_ani_time = 0;
        /** Attributes that can be used with a RefreshFrameLayout.
    @see #RefreshFrameLayout_ptr_content
    @see #RefreshFrameLayout_ptr_duration_to_close
    @see #RefreshFrameLayout_ptr_duration_to_close_header
    @see #RefreshFrameLayout_ptr_header
    @see #RefreshFrameLayout_ptr_keep_header_when_refresh
    @see #RefreshFrameLayout_ptr_pull_to_fresh
    @see #RefreshFrameLayout_ptr_ratio_of_header_height_to_refresh
    @see #RefreshFrameLayout_ptr_resistance
         */
        public static final int[] RefreshFrameLayout = {
            0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d,
            0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011
        };
        /**
          <p>This symbol is the offset where the {@link com.zq.jlg.buyer.R.attr#ptr_content}
          attribute's value can be found in the {@link #RefreshFrameLayout} array.
          @attr name com.zq.jlg.buyer:ptr_content
        */
        public static final int RefreshFrameLayout_ptr_content = 1;
        /**
          <p>This symbol is the offset where the {@link com.zq.jlg.buyer.R.attr#ptr_duration_to_close}
          attribute's value can be found in the {@link #RefreshFrameLayout} array.
          @attr name com.zq.jlg.buyer:ptr_duration_to_close
        */
        public static final int RefreshFrameLayout_ptr_duration_to_close = 4;
        /**
          <p>This symbol is the offset where the {@link com.zq.jlg.buyer.R.attr#ptr_duration_to_close_header}
          attribute's value can be found in the {@link #RefreshFrameLayout} array.
          @attr name com.zq.jlg.buyer:ptr_duration_to_close_header
        */
        public static final int RefreshFrameLayout_ptr_duration_to_close_header = 5;
        /**
          <p>This symbol is the offset where the {@link com.zq.jlg.buyer.R.attr#ptr_header}
          attribute's value can be found in the {@link #RefreshFrameLayout} array.
          @attr name com.zq.jlg.buyer:ptr_header
        */
        public static final int RefreshFrameLayout_ptr_header = 0;
        /**
          <p>This symbol is the offset where the {@link com.zq.jlg.buyer.R.attr#ptr_keep_header_when_refresh}
          attribute's value can be found in the {@link #RefreshFrameLayout} array.
          @attr name com.zq.jlg.buyer:ptr_keep_header_when_refresh
        */
        public static final int RefreshFrameLayout_ptr_keep_header_when_refresh = 7;
        /**
          <p>This symbol is the offset where the {@link com.zq.jlg.buyer.R.attr#ptr_pull_to_fresh}
          attribute's value can be found in the {@link #RefreshFrameLayout} array.
          @attr name com.zq.jlg.buyer:ptr_pull_to_fresh
        */
        public static final int RefreshFrameLayout_ptr_pull_to_fresh = 6;
        /**
          <p>This symbol is the offset where the {@link com.zq.jlg.buyer.R.attr#ptr_ratio_of_header_height_to_refresh}
          attribute's value can be found in the {@link #RefreshFrameLayout} array.
          @attr name com.zq.jlg.buyer:ptr_ratio_of_header_height_to_refresh
        */
        public static final int RefreshFrameLayout_ptr_ratio_of_header_height_to_refresh = 3;
        /**
          <p>This symbol is the offset where the {@link com.zq.jlg.buyer.R.attr#ptr_resistance}
          attribute's value can be found in the {@link #RefreshFrameLayout} array.
          @attr name com.zq.jlg.buyer:ptr_resistance
        */
        public static final int RefreshFrameLayout_ptr_resistance = 2;
    }
}
