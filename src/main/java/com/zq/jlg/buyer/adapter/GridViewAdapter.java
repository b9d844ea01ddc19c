/*
 * Adapts a list of string-keyed maps to item views for a grid or list. Each row inflates a fresh
 * item layout, fills whichever icon, title, description and right-icon views it contains from the
 * map, then passes the view to the overridable setItemView hook. A null entry in the list shows a
 * loading placeholder row instead. The adapter keeps the caller's list and reads its size and
 * entries on every call, so later changes to that list show up the next time the adapter is
 * queried.
 */
package com.zq.jlg.buyer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zq.core.view.ImageLoader;
import com.zq.jlg.buyer.R;

import java.util.List;
import java.util.Map;

public class GridViewAdapter extends ArrayAdapter<Map<String, Object>> {
    //A layout Id such as R.layout.main_page
    private int itemLayoutId;
    /**
     * Used to resolve drawable resource ids and to get the ImageLoader instance for string icons.
     */
    private Context context;

    protected LayoutInflater inflater;

    /**
     * The same list handed to ArrayAdapter; getCount, getItem and getView read it directly.
     */
    protected List<Map<String, Object>> list;

    public GridViewAdapter(Context context, int layoutResourceId,
            List<Map<String, Object>> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemLayoutId = layoutResourceId;
        this.list = data;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Map<String, Object> getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever rows are inserted or removed above
        // an item.
        return position;
    }

 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // A null map marks a row still loading: it gets item_loading, skips all field binding and
        // never reaches setItemView.
        Map<String, Object> map = list.get(position);
        if (map == null) {
            convertView = inflater.inflate(R.layout.item_loading, null);
            return convertView;
        }
        // The recycled convertView is discarded and a new layout is inflated for every call, so no
        // state from an earlier row carries over.
        convertView = inflater.inflate(itemLayoutId, null);
        
        // Any of these four views may be absent from a given layout, so each is null-checked
        // before use.
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView desc = (TextView) convertView.findViewById(R.id.desc);
        ImageView rightIcon = (ImageView) convertView.findViewById(R.id.rightIcon);
        // An Integer value is treated as a drawable resource id, and a String is handed to
        // ImageLoader with default_image as the fallback; null or any other type leaves the icon
        // as the layout set it.
        if(icon!=null && icon.getVisibility()==View.VISIBLE){
            Object obj = map.get("icon");
            if(obj!=null){
                if(obj instanceof Integer){
                    int iconId = (Integer)obj;
                    icon.setImageDrawable(context.getResources()
                            .getDrawable(iconId));
                }else if(obj instanceof String){
                    
                    ImageLoader.getInstance(context).DisplayImage(
                            (String) obj, icon, R.drawable.default_image);
                }
            }
        }
        if(title!=null && title.getVisibility()==View.VISIBLE){
            // A missing "title" key sets null text, which clears the view; a non-String value
            // would throw ClassCastException.
            title.setText((String)map.get("title"));
        }
        if(desc!=null && desc.getVisibility()==View.VISIBLE){
            // Unlike the title, the description is only touched when the key exists, so a missing
            // key keeps the layout's own text.
            if(map.containsKey("desc"))
                desc.setText((String)map.get("desc"));
        }
        // The right icon is filled even if the layout hides it, and it is set to GONE when the map
        // has no value for it.
        if(rightIcon!=null){
            Object obj = map.get("rightIcon");
            if(obj!=null){
                if(obj instanceof Integer){
                    int iconId = (Integer)obj;
                    rightIcon.setImageDrawable(context.getResources()
                            .getDrawable(iconId));
                }else if(obj instanceof String){
                    
                    ImageLoader.getInstance(context).DisplayImage(
                            (String) obj, rightIcon, R.drawable.default_image);
                }
            }
            else{
                rightIcon.setVisibility(View.GONE);
            }
        }
        // Runs last, so subclasses can override anything the default binding set.
        setItemView(position,convertView,map);
        return convertView;
    }
    
    /**
     * 在执行完getView的默认行为以后，执行本方法，允许对指定的item进一步做处理
     * @param position
     * @param convertView
     * @param map
     */
    public void setItemView(int position, View convertView,
                Map<String, Object> map){
    }


}
