/*
 * Flattens sections into one ListView, where each section contributes a header row followed by its
 * items. Every lookup walks the sections from the start, adding each section's item count plus one
 * for its header, and splits a flat position into a section and an index within it, with -1
 * meaning the header. getView and getItemViewType use that split to choose between the two
 * subclass view builders and the two view types.
 */
package com.renberel.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renberel.entity.UnitInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组列表适配器：每组是1行组头加上该组的商品行。
 * 第j组组头的位置为 Σ(i<j)(getCountForSection(i)+1)
 */
public abstract class BaseUnitAdapter<T extends UnitInfo> extends BaseAdapter {
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;
	protected Context context;
	protected LayoutInflater layoutInflater;
	protected ArrayList<T> dataArrList = new ArrayList<T>();

	public BaseUnitAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	public void setDataToAdapter(List<T> data) {
		if (data == null) {
			dataArrList = new ArrayList<T>();
		} else if (data instanceof ArrayList) {
			dataArrList = (ArrayList<T>) data;
		} else {
			dataArrList = new ArrayList<T>(data);
		}
	}

	public int getSectionCount() {
		return dataArrList.size();
	}

	public int getCountForSection(int section) {
		List<?> items = dataArrList.get(section).getData();
		// A section with null data counts as zero items, so it still shows its header.
		return items == null ? 0 : items.size();
	}

	/** 该位置所在的组 */
	public int getSectionForPosition(int flatPosition) {
		int start = 0;
		for (int i = 0; i < dataArrList.size(); i++) {
			// Example: item counts 2, 0 and 3 give rows 0-2, row 3 and rows 4-7; position 5 falls
			// in section 2 at index 5 - 4 - 1 = 0.
			int end = start + getCountForSection(i) + 1;
			if (flatPosition < end) {
				return i;
			}
			start = end;
		}
		// Past the end, the last section (or 0) is reported while the in-section lookup gives -1,
		// so such positions resolve as headers.
		return Math.max(dataArrList.size() - 1, 0);
	}

	/** 该位置在组内的序号，组头为-1 */
	public int getPositionInSectionForPosition(int flatPosition) {
		int start = 0;
		for (int i = 0; i < dataArrList.size(); i++) {
			int end = start + getCountForSection(i) + 1;
			if (flatPosition < end) {
				return flatPosition - start - 1;
			}
			start = end;
		}
		return -1;
	}

	public boolean isSectionHeader(int flatPosition) {
		return getPositionInSectionForPosition(flatPosition) == -1;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (int i = 0; i < dataArrList.size(); i++) {
			// Plus one per section for its header row.
			count += getCountForSection(i) + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int flatPosition) {
		int section = getSectionForPosition(flatPosition);
		int position = getPositionInSectionForPosition(flatPosition);
		if (position < 0) {
			// A header row returns the section object itself.
			return dataArrList.get(section);
		}
		return dataArrList.get(section).getData().get(position);
	}

	@Override
	public long getItemId(int flatPosition) {
		return flatPosition;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int flatPosition) {
		return isSectionHeader(flatPosition) ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public View getView(int flatPosition, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(flatPosition);
		int position = getPositionInSectionForPosition(flatPosition);
		if (position < 0) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, position, convertView, parent);
	}
}
