/*
 * Holds the item list behind a ListView adapter and gives subclasses the context and an inflater.
 * Count, item and id all come from the list, with the id equal to the position.
 */
package com.renberel.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类，数据保存在adapterDatas中
 */
public abstract class BaseBaseAdapter<T> extends BaseAdapter {
	protected Context context;
	protected LayoutInflater layoutInflater;
	protected ArrayList<T> adapterDatas = new ArrayList<T>();

	public BaseBaseAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return adapterDatas.size();
	}

	@Override
	public T getItem(int position) {
		return adapterDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 设置数据（沿用传入的列表及其中的对象） */
	public void setDataToAdapter(List<T> data) {
		// Unlike addDataToAdapter, this does not call notifyDataSetChanged, and neither do remove
		// and clear; callers refresh the list themselves. A null list becomes an empty one.
		if (data == null) {
			adapterDatas = new ArrayList<T>();
		} else if (data instanceof ArrayList) {
			adapterDatas = (ArrayList<T>) data;
		} else {
			adapterDatas = new ArrayList<T>(data);
		}
	}

	/** 追加数据（分页），并刷新列表 */
	public void addDataToAdapter(List<T> data) {
		if (data != null) {
			adapterDatas.addAll(data);
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the live list, so edits made through it change the adapter's data.
	 */
	public ArrayList<T> getDataFromAdapter() {
		return adapterDatas;
	}

	public void removeDataFromAdapter(int position) {
		adapterDatas.remove(position);
	}

	public void clearAdapter() {
		adapterDatas.clear();
	}
}
