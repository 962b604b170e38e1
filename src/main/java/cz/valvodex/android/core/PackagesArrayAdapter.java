/*
 * Adapter that fills list rows from a list of packages, inflating a row layout only when no view
 * can be reused and caching its child views in a holder. Each row shows the provider short name
 * with the package name, a one-based position number and the last state, on alternating
 * backgrounds.
 */
package cz.valvodex.android.core;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.valvodex.android.R;
import cz.valvodex.android.providers.PackageProvider;

import java.util.List;

public class PackagesArrayAdapter extends ArrayAdapter<PackageProvider> {

    private final Activity activity;
    private final List<PackageProvider> list;
    private static LayoutInflater inflater = null;
	private int layout = R.layout.package_item;

    /**
     * The layout id passed here replaces the default package_item layout for every row.
     */
    public PackagesArrayAdapter(Activity activity, int itemLayoutId,
	    List<PackageProvider> list) {
	super(activity, itemLayoutId, list);
	this.list = list;
	inflater = (LayoutInflater) activity
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	this.activity = activity;
	layout = itemLayoutId;
    }

    static class ViewHolder {
	public TextView tvItemHeadline;
	public TextView tvCount;
	public TextView tvState;
	public LinearLayout layBackground;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	View view = convertView;
	// Views are inflated and looked up only when nothing is recycled; the holder is stored as the
	// view's tag so reused rows skip findViewById.
	if (convertView == null) {
	    LayoutInflater inflater = activity.getLayoutInflater();
	    view = inflater.inflate(layout, null);
	    final ViewHolder viewHolder = new ViewHolder();
	    viewHolder.tvItemHeadline = (TextView) view
		    .findViewById(R.id.tvItemHeadline);
	    viewHolder.tvCount = (TextView) view.findViewById(R.id.tvId);
	    viewHolder.tvState = (TextView) view.findViewById(R.id.tvCaption);
	    viewHolder.layBackground = (LinearLayout) view.findViewById(R.id.layItem);
	    view.setTag(viewHolder);
	}

	ViewHolder holder = (ViewHolder) view.getTag();
	holder.tvItemHeadline.setText("[" + list.get(position).getProviderShort() + "] " + list.get(position).getName());
	// Positions start at 0, so the first row shows 1.
	holder.tvCount.setText(Integer.toString(position+1));
	holder.tvState.setText(list.get(position).getLastState());
	// The background is chosen from the position on every call, so a reused view gets the right
	// drawable for its new row; position 0 gets list_line_odd.
	if ( position%2 == 0 ) holder.layBackground.setBackgroundResource(R.drawable.list_line_odd);
	else holder.layBackground.setBackgroundResource(R.drawable.list_line_even);
	
	return view;
    }
}
