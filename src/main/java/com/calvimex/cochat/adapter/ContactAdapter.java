/*
 * Renders a contact directory in which department headers and contacts are mixed in one list. The
 * view type comes from each ContactViewBean's type: 10 creates a department row and any other
 * value creates a contact row. A contact row shows the name, an optional title, an avatar, and a
 * first-letter index label. That label is decided by comparing the contact with the item just
 * before it in mData, so the label only groups contacts correctly when the list is already sorted
 * by pinyin.
 */
package com.calvimex.cochat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvimex.appbase.adapter.BaseRvViewHolder;
import com.calvimex.appbase.adapter.SimpleRvAdapter;
import com.calvimex.appbase.imageloader.ImageLoadBuilder;
import com.calvimex.appbase.imageloader.ImageLoaderUtil;
import com.calvimex.cochat.bean.ContactViewBean;
import com.calvimex.cochat.db.entity.Contact;
import com.calvimex.cochat.db.entity.Department;
import com.smartcloud.cochat.R;

public class ContactAdapter extends SimpleRvAdapter<ContactViewBean> {

    public ContactAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's own type code is used directly as the RecyclerView view type and is passed
        // back into onCreateViewHolder.
        return mData.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 10: 部门
        if (viewType == 10) {
            return new DepartmentViewHolder(getRootView(parent, R.layout.item_contact_department));
        }
        // Any type other than 10 falls through to the contact layout, and its bindData then casts
        // getData to Contact.
        return new ContactViewHolder(getRootView(parent, R.layout.item_contact));
    }

    public class DepartmentViewHolder extends BaseRvViewHolder<Object> {

        public TextView tv_depart_name;

        public DepartmentViewHolder(View itemView) {
            super(itemView);
            tv_depart_name = findView(R.id.tv_department_name);
        }

        @Override
        public void bindData(Object obj, int position) {
            ContactViewBean bean = (ContactViewBean) obj;
            tv_depart_name.setText(((Department) bean.getData()).getName());
        }
    }

    public class ContactViewHolder extends BaseRvViewHolder<Object> {
        public TextView tv_name;
        public TextView tv_contact_pinyin;
        public TextView tv_title;
        public ImageView iv_avatar;

        public ContactViewHolder(View itemView) {
            super(itemView);
            tv_name = findView(R.id.tv_contact_name);
            tv_title = findView(R.id.tv_contact_title);
            iv_avatar = findView(R.id.iv_contact_avatar);
            tv_contact_pinyin = findView(R.id.tv_contact_pinyin);
        }

        @Override
        public void bindData(Object obj, int position) {
            ContactViewBean bean = (ContactViewBean) obj;
            Contact contact = (Contact) bean.getData();
            tv_name.setText(contact.getName());
            // The title text is set even when the view is hidden, so a recycled row never keeps
            // the previous contact's title.
            tv_title.setVisibility(TextUtils.isEmpty(contact.getTitle()) ? View.GONE : View.VISIBLE);
            tv_title.setText(contact.getTitle());
            // Every branch below sets the label's visibility explicitly, because a recycled holder
            // would otherwise keep the previous row's state.
            if (position > 0) {
                //判断是否拼音第一位相同
                ContactViewBean lastBean = mData.get(position - 1);
                // 11: 联系人
                if (lastBean.getType() == 11) {
                    Contact lastContact = (Contact) lastBean.getData();
                    // A run of contacts that share a first pinyin shows the label only on the
                    // first of them; with A, A, B, the second A is hidden and B is shown.
                    if (TextUtils.equals(contact.getFirstPinyin(), lastContact.getFirstPinyin())) {//拼音第一个字母相同则不显示
                        tv_contact_pinyin.setVisibility(View.GONE);
                    } else {
                        if (!TextUtils.isEmpty(contact.getFirstPinyin())) {
                            char c = contact.getFirstPinyin().charAt(0);
                            // Only cased letters show their own label; Chinese characters, digits
                            // and symbols are neither upper nor lower case and take the # path
                            // instead.
                            if (Character.isUpperCase(c) || Character.isLowerCase(c)) {//是字母才显示字母
                                tv_contact_pinyin.setText(contact.getFirstPinyin());
                                tv_contact_pinyin.setVisibility(View.VISIBLE);
                            } else {
                                // The # label appears only on the first non-letter contact after a
                                // letter contact. With a previous Z and a current 3, the row shows
                                // #; a later 5 after that 3 is hidden.
                                if (!TextUtils.isEmpty(lastContact.getFirstPinyin())) {
                                    char chars = lastContact.getFirstPinyin().charAt(0);
                                    if (Character.isUpperCase(chars) || Character.isLowerCase(chars)) {
                                        tv_contact_pinyin.setText("#");
                                        tv_contact_pinyin.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_contact_pinyin.setVisibility(View.GONE);
                                    }
                                } else {
                                    tv_contact_pinyin.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            tv_contact_pinyin.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // A contact that follows a department row, or any other non-contact item,
                    // always shows its label as-is, with no letter check.
                    tv_contact_pinyin.setText(contact.getFirstPinyin());
                    tv_contact_pinyin.setVisibility(View.VISIBLE);
                }
            } else {
                // The first row of the list always shows its label unchanged, even if the pinyin
                // is empty or does not start with a letter.
                tv_contact_pinyin.setText(contact.getFirstPinyin());
                tv_contact_pinyin.setVisibility(View.VISIBLE);
            }
            ImageLoadBuilder builder = new ImageLoadBuilder();
            builder.context = context;
            builder.imgView = iv_avatar;
            builder.loadObj = contact.getAvatar();
            // The launcher foreground icon appears while the avatar loads, or if the avatar fails
            // to load.
            builder.placeHolder = R.mipmap.ic_launcher_foreground;
            ImageLoaderUtil.getInstance().loadCorners(builder);

        }
    }
}
