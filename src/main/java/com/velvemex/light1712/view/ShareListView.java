/*
 * A LinearLayout that inflates a share panel, fills a swipe list with three sample users of three
 * lights each, and shows each user's name and account as a row. The view and its CustomAdapter
 * hold the same ArrayList, so updatelist, getListSize and row deletion all act on one set of data.
 * Outside code listens through two interfaces: one for the add button, the other for row taps and
 * for the list becoming empty after a delete.
 */
package com.velvemex.light1712.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.velvemex.light1712.DeviceListActivity;
import com.velvemex.light1712.R;
import com.velvemex.light1712.domain.Light;
import com.velvemex.light1712.domain.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ShareListView extends LinearLayout {
    public ShareListView(Context context,int type) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_share_layout, this);//加载布局
        // Must follow the inflate, since injection looks up tvAdd, tvayxtipmsg and listView among
        // the inflated children; the lines below would otherwise touch null fields.
        ButterKnife.inject(this);
        mContext = context;
        this.type = type;
        tvAdd.setVisibility(VISIBLE);
        tvAdd.setText(mContext.getString(R.string.add_share));

        // Only SHARE_TYPE_SEND gets the send text; any other type value falls through to the
        // received text.
        if (type== DeviceListActivity.SHARE_TYPE_SEND){
            tvayxtipmsg.setText(context.getString(R.string.send_share_device));
        }else{
            tvayxtipmsg.setText(context.getString(R.string.ri_share_device));
        }
        listView.setOnItemClickListener(onItemClickListener);

       Random random = new Random();

        list = new ArrayList<UserInfo>();
        for (int i =0;i<3;i++)
        {
            UserInfo user = new UserInfo();
            user.userName = "张三"+i;
            user.account = "user@mail.example";
            user.userId = ""+(i+1);
            user.lightList = new ArrayList<Light>();//添加灯列表
            list.add(user);
            for (int j = 0; j < 3; j++) {
                Light light = new Light();
                // Ids step by 6 per user but only 3 lights are made, so they stay unique with
                // gaps: user 0 gets 1 to 3, user 1 gets 7 to 9, user 2 gets 13 to 15.
                light.id = i * 6 + j + 1;
                light.lightName = "灯名称" + user.userId + "--" + (j + 1);
                light.iconRes = R.drawable.deng_pao_kai_deng_xhdpi;
                // nextInt(3) gives 0, 1 or 2, drawn anew each time the view is built.
                light.status = random.nextInt(3);
                user.lightList.add(light);

            }
        }

        // The adapter keeps this same list object rather than a copy, so list changes appear in
        // the rows once notifyDataSetChanged runs.
        adapter = new CustomAdapter(list);
        listView.setAdapter(adapter);

    }

    /**
     * 判断是否是新增 或者是修改
     * @param user
     */
    public void updatelist(UserInfo user){

        // A user not already contained is appended. Otherwise every entry with the same userId
        // gets its light list replaced by the given one; an entry that already holds that very
        // list, such as the given user itself, keeps it as it is.
        if (!list.contains(user)){ //新增
            list.add(user);
            adapter.notifyDataSetChanged();
        }else {//修改分享
            for (int i=0;i<list.size();i++){
                if (list.get(i).userId.equals(user.userId) && list.get(i).lightList != user.lightList){
                    // The entry's own list object is refilled in place, so anything holding it
                    // sees the new lights. The identity check above matters here: clearing a list
                    // that is also user.lightList would empty the source before addAll.
                    list.get(i).lightList.clear();
                    list.get(i).lightList.addAll(user.lightList);
                }
            }
        }
    }

    /**
     * The add text and the add image both route to this one handler, which does nothing until a
     * listener is set.
     */
    @OnClick({R.id.tv_add_device,R.id.img_add_device})
    public void onClick() {
        if(onClickAddBtnLister!=null)
            onClickAddBtnLister.onClickAddBtn();
    }

    /**
     * 获取列表数据条数
     * @return
     */
    public int getListSize(){
        return  list.size();
    }

    /**
     * 新增按钮点击事件
     */
    public interface IOnClickAddBtnLister{
        public void onClickAddBtn();
    }
    public void setOnClickAddBtnLister(IOnClickAddBtnLister onClickAddBtnLister){
        this.onClickAddBtnLister  = onClickAddBtnLister;
    }

    /**
     * 删除分享及条目点击回调
     */
    public interface IOnClickDelLister{
        public void OndelOnclick();
        public void  onItemOnclick(UserInfo user);
    }

    public void setOnClickDelLister(IOnClickDelLister onClickDelLister){
        this.onClickDelLister = onClickDelLister;
    }

    IOnClickAddBtnLister  onClickAddBtnLister;
    IOnClickDelLister  onClickDelLister;

    CustomAdapter adapter;
    Context mContext;
    @InjectView(R.id.tv_add_device)
    TextView tvAdd;
    @InjectView(R.id.tv_ayx_title)
    TextView tvayxtipmsg;
    @InjectView(R.id.swipe_LV)
    SwipeMenuListView listView;
    int type;
    ArrayList<UserInfo> list;
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View v,
                                int position, long id) {
            // getItemId always returns 0, so the user is found by position in the shared list and
            // the id argument is not used.
            UserInfo user = adapter.getItem(position);
            if (onClickDelLister!=null){
                onClickDelLister.onItemOnclick(user);
            }
        }
    };
    class  CustomAdapter extends BaseAdapter
    {

        private LayoutInflater inflater = LayoutInflater
                .from(mContext);
        private List<UserInfo> list;
        CustomAdapter(List<UserInfo> list){
            this.list = list;
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public UserInfo getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder as its tag, so inflation and injection
            // happen only for new rows.
            if (convertView == null)
            {
                //没有可复用的convertView时才inflate布局
                convertView = inflater.inflate(R.layout.list_share_item,null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            final UserInfo user = list.get(position);

            holder.tvName.setText(user.userName);
            holder.tvEmail.setText(user.account);
            // The listener is set on every bind so a recycled row does not keep the delete action
            // of the user it showed before.
            holder.ivDel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                   delItem(user);
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        /**
         * Removes the first entry equal to obj from the shared list, so getListSize drops too.
         * OndelOnclick fires only when that removal leaves the list empty, not on every delete; a
         * null obj is ignored.
         */
        public void delItem(Object obj){
            if (obj!=null&&list!=null){
                list.remove(obj);
                if (list.size()==0){
                    if (onClickDelLister!=null)
                        onClickDelLister.OndelOnclick();
                }
            }
        }

        class ViewHolder
        {
            @InjectView(R.id.ll_itemview_holder)
            LinearLayout holderview;
            @InjectView(R.id.iv_list_head)
            CircleTextImageView ivHead;
            @InjectView(R.id.tv_list_name)
            TextView tvName;
            @InjectView(R.id.tv_list_email)
            TextView tvEmail;
            @InjectView(R.id.iv_list_del)
            ImageView ivDel;
            ViewHolder(View view) {
                ButterKnife.inject(this, view);

            }
        }
    }
}
