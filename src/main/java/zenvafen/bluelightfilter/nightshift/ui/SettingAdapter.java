/*
 * Turns a list of GuideSettings into list rows, with each item's level choosing the row's form:
 * level 5 is a section header that shows only its title and can't be tapped, level 0 is a plain
 * titled row with the button area hidden, and level 2 shows a SwitchCompat checked from the item's
 * enabled flag. Rows are recycled through a ViewHolder kept in the view tag, so getView sets every
 * visibility it uses again on each call. After the level-specific setup, every row gets its
 * summary line and optional icon.
 */
package zenvafen.bluelightfilter.nightshift.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import zenvafen.bluelightfilter.nightshift.R;
import zenvafen.bluelightfilter.nightshift.settings.GuideSettings;
import zenvafen.bluelightfilter.nightshift.utils.LocaleHelper;

public class SettingAdapter extends BaseAdapter {

    /**
     * Stored as passed in; getCount, getItem, isEnabled and getView all read this list directly,
     * so changes made to it by the caller show up once the list view refreshes.
     */
    private ArrayList<GuideSettings> items;

    private Context context;

    public SettingAdapter(Context context, ArrayList<GuideSettings> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id follows the slot, not the item, when the list is
        // reordered.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // 类型 5 为分组标题，不可点击
        if (items.get(position).getLevel() == 5) {
            return false;
        }
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        ViewHolder holder = null;
        if (itemView == null) {//如果itemView为空，生成一个View，并通过holder来设置显示内容
            // Text direction is checked only when a new row is inflated; a recycled row keeps
            // whichever of the two layouts it was first built with.
            if (!LocaleHelper.isRtl(context))
                itemView = LayoutInflater.from(context).inflate(R.layout.setting_list_item_subtitle, null);
            else
                itemView = LayoutInflater.from(context).inflate(R.layout.ldrtl_setting_list_item_subtitle, null);
            holder = new ViewHolder();
            holder.subTitle = (TextView) itemView.findViewById(R.id.sub_title);
            holder.itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
            holder.title = (TextView) itemView.findViewById(R.id.item);
            holder.buttonLayout = (RelativeLayout) itemView.findViewById(R.id.item_button_layout);
            holder.radio = (SwitchCompat) itemView.findViewById(R.id.item_radio);
            holder.detail = (TextView) itemView.findViewById(R.id.item_detail);
            holder.icon = (ImageView) itemView.findViewById(R.id.icon);
            // Without the tag, a recycled row would need all seven findViewById lookups again.
            itemView.setTag(holder);//通过setTag将 convertView 与 holder绑定
        } else {
            holder = (ViewHolder) itemView.getTag();//重获取Holder
        }
        //获取position对应的数据并赋值给holder中的控件
        GuideSettings item = items.get(position);
        // A header hides the whole item layout, so title, switch, detail and icon of a recycled
        // row are not seen even though the code below still sets detail and icon.
        if (item.getLevel() == 5) {
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.itemLayout.setVisibility(View.GONE);
            holder.subTitle.setText(item.getTitle());
        } else {
            holder.subTitle.setVisibility(View.GONE);
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.title.setText(item.getTitle());

            // Levels other than 0 and 2 leave the button area as it is.
            switch (item.getLevel()) {
                case 0:
                    holder.buttonLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.buttonLayout.setVisibility(View.VISIBLE);
                    holder.radio.setVisibility(View.VISIBLE);
                    Log.v("RADIOBUGTONS", "position = " + position + ", isChecked = " + item.getEnabled());
                    // The switch is detached, its checked state set, then added back; addView
                    // appends it, so it ends up as the last child of buttonLayout.
                    ViewGroup parentNode = holder.buttonLayout;
                    parentNode.removeView(holder.radio);
                    holder.radio.setChecked(item.getEnabled());
                    parentNode.addView(holder.radio);
                    // This hide can be undone just below: a level-2 item with a non-empty summary
                    // still shows its detail line.
                    holder.detail.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
        // getSummary must not return null; an empty string hides the detail line, any other text
        // shows it, for every level.
        if (!item.getSummary().equals("")) {
            holder.detail.setVisibility(View.VISIBLE);
            holder.detail.setText(item.getSummary());
        } else {
            holder.detail.setVisibility(View.GONE);
        }

        // An icon resource id of 0 means the row has no icon.
        if (item.getIconResId() != 0) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(item.getIconResId());
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        return itemView;
    }

    // 初始化时绑定控件
    class ViewHolder {
        /**
         * Views found once when a row is inflated and reused every time that row is recycled.
         */
        private TextView subTitle;
        private RelativeLayout itemLayout;
        private TextView title;
        private RelativeLayout buttonLayout;
        private SwitchCompat radio;
        private TextView detail;
        private ImageView icon;
    }

    @Override
    public void notifyDataSetChanged() {
        // Only calls through to BaseAdapter; callers still use it after changing the list so the
        // view redraws.
        super.notifyDataSetChanged();
    }
}
