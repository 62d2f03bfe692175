/*
 * Backs the drop-down list of saved accounts, where each row shows an account's display name and a
 * delete icon. getView inflates the row layout by its resource name and caches the two child views
 * in a ViewHolder tag, so recycled rows skip the lookups. Tapping delete removes the account from
 * the stored file through AccountTools and from the in-memory list, then redraws the list. setList
 * only swaps the backing list, so LoginHomePresenter calls notifyDataSetChanged right after it.
 */
package com.talroto.sdk.gamesdk.module.login.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talroto.sdk.msdk.model.login.UserInfoBean;
import com.talroto.sdk.msdk.utils.AccountTools;
import com.talroto.sdk.msdk.utils.LayoutUtil;

import java.util.List;

public class AccountPopAdapter extends BaseAdapter {
    private Context mContext;
    private List<UserInfoBean> mAccountList;

    public AccountPopAdapter(Context context, List<UserInfoBean> account) {
        this.mContext = context;
        this.mAccountList = account;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView shows nothing instead of failing.
        if (mAccountList != null) {
            return mAccountList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mAccountList != null) {
            return mAccountList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The cast means mContext must be an Activity. The layout and the view ids are looked
            // up by name at runtime through LayoutUtil.
            convertView = ((Activity) mContext).getLayoutInflater().inflate(LayoutUtil.getIdByName("sim_account_item", "layout", mContext), null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(LayoutUtil.getIdByName("account", "id", mContext));
            holder.delete = (ImageView) convertView.findViewById(LayoutUtil.getIdByName("delete", "id", mContext));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Non-focusable children let the row itself receive the ListView's item click.
        holder.name.setFocusable(false);
        holder.name.setText(mAccountList.get(position).getVname());
        holder.delete.setFocusable(false);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file entry is removed by uname while the row displays vname. The file is
                // updated before the list removal, so position still points at the same bean.
                new AccountTools(mContext).delAccountFromFile(mContext,mAccountList.get(position).getUname());
                // position is the value captured when this row was last bound.
                // notifyDataSetChanged rebinds the visible rows with new listeners, so later rows
                // pick up their shifted positions.
                mAccountList.remove(position);
                AccountPopAdapter.this.notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public class ViewHolder {
        private TextView name;
        private ImageView delete;
    }

    /**
     * Only the reference is replaced, and nothing is redrawn until notifyDataSetChanged is called.
     */
    public void setList(List<UserInfoBean> list) {
        this.mAccountList = list;
    }
}
