/*
 * Shows the widget's actions as cells of a grid view. The constructor inflates the grid layout as
 * the popup's content and sends a cell click to onQuickActionClicked with the cell's position.
 * populateQuickActions installs an adapter that reads the very list it is handed, so a cell's
 * position is the action's index in add order.
 */
package com.calravel.vguo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.calravel.vguo.R;

import java.util.List;

/**
 * A QuickActionWidget that lays its actions out in a grid (R.layout.gd_quick_action_grid, one
 * R.layout.gd_quick_action_grid_item cell each).
 */
public class QuickActionGrid extends QuickActionWidget {
	private final GridView mGridView;

	public QuickActionGrid(Context context) {
		super(context);
		// Inflated without a parent, because the popup's content view has none until it is shown.
		View content = LayoutInflater.from(context).inflate(R.layout.gd_quick_action_grid, null);
		setContentView(content);
		mGridView = (GridView) content.findViewById(R.id.gdi_grid);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onQuickActionClicked(position);
			}
		});
	}

	@Override
	protected void populateQuickActions(final List<QuickAction> quickActions) {
		mGridView.setAdapter(new BaseAdapter() {
			public int getCount() {
				return quickActions.size();
			}

			public Object getItem(int position) {
				return quickActions.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused as is, so only its text and icon are set again for the
				// new position.
				TextView cell = (TextView) convertView;
				if (cell == null) {
					cell = (TextView) LayoutInflater.from(parent.getContext()).inflate(
							R.layout.gd_quick_action_grid_item, parent, false);
				}
				QuickAction action = quickActions.get(position);
				cell.setText(action.mTitle);
				// The icon goes above the title, at the drawable's own size.
				cell.setCompoundDrawablesWithIntrinsicBounds(null, action.mDrawable, null, null);
				return cell;
			}
		});
	}
}
