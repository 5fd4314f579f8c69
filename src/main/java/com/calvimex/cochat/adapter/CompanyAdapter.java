/*
 * Lists the companies the user can switch between and marks the row whose id matches the company
 * of the member logged in when the adapter was created.
 */
package com.calvimex.cochat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvimex.appbase.adapter.BaseRvViewHolder;
import com.calvimex.appbase.adapter.SimpleRvAdapter;
import com.calvimex.cochat.bean.CompanyBean;
import com.calvimex.cochat.db.entity.Member;
import com.calvimex.cochat.db.manager.MemberManager;
import com.smartcloud.cochat.R;

public class CompanyAdapter extends SimpleRvAdapter<CompanyBean> {
    /**
     * Keeps the value -1 when no member is logged in at construction time, so a row is marked only
     * if a company has that id.
     */
    public long currentCompanyId = -1;

    public CompanyAdapter(Context context) {
        super(context);
        // The login member is read once, here in the constructor, so a later company switch is not
        // reflected until a new adapter is created.
        Member currentLoginMember = MemberManager.INSTANCE.getCurrentLoginMember();
        if (currentLoginMember != null) {
            currentCompanyId = currentLoginMember.getCompanyId();

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(getRootView(parent, R.layout.item_company));
    }

    public class ViewHolder extends BaseRvViewHolder<Object> {
        public TextView tv_name;
        public ImageView iv_current;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = findView(R.id.tv_company_name);
            iv_current = findView(R.id.iv_company_current);
        }

        @Override
        public void bindData(Object obj, int position) {
            CompanyBean companyBean = (CompanyBean) obj;
            tv_name.setText(companyBean.getName());
            // Visibility is set on both outcomes because holders are recycled; for example, with
            // currentCompanyId 5, only the row for company 5 shows the marker.
            iv_current.setVisibility(currentCompanyId == companyBean.getId() ? View.VISIBLE : View.GONE);
        }
    }
}
