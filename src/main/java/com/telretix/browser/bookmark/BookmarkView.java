/*
 * Shows the bookmarks of one folder level as a drag-sortable list, with a path bar, an edit mode
 * for checking, deleting and moving items, and an import/export menu. init inflates the layout,
 * finds the views, loads the root level's items sorted by positionInList, and registers the view
 * as a BookmarkManager observer; destory removes that registration. intoNextLevel and
 * goBackPrevLevel change currLevel, prevInfo and the path text, then reload bookmarkInfos and pass
 * it to the adapter. notifyBookmarkChanged runs on the UI thread: it drops the reported items or
 * reloads the level, leaves edit mode and refreshes the empty view.
 */
package com.telretix.browser.bookmark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.common.ui.CommonBottomBar4;
import com.telretix.browser.common.ui.ConfirmDialog;
import com.telretix.browser.common.ui.ListDialog;
import com.telretix.browser.listener.EditStateListener;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.statistics.StatisticsUtil;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.utils.DeviceUtils;
import com.telretix.browser.utils.LogUtil;
import com.telretix.browser.utils.ToastUtil;
import com.telretix.browser.view.BookmarkFolderMenu;
import com.telretix.browser.view.BookmarkMenu;
import com.mobeta.android.dslv.DragSortListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BookmarkView extends LinearLayout implements View.OnClickListener,IBookmarkObserver {

	private static final String TAG = BookmarkView.class.getSimpleName();
	private DragSortListView mList;
	private BookmarkListAdapter mAdapter;

	private IBookmarkItemClick mItemClickDelegate;
	private IBookmarkDeleteCallback mDeleteCallback; // 删除收藏item回调
	private IBookmarkNewFolderCallback iBookmarkNewFolderCallback;// 新建文件夹回调

	private boolean mIsEditing = false;

	private View mBackground;

	private CommonBottomBar4 mBottomBar;
	private View mBottomEmptyControlBar;
	private TextView tvMore;
	private TextView tvNewFolder;

	private View mBtnEdit; // 页面的编辑按钮
	private EditStateListener mEditObserver; // 进入或退出编辑状态的监听接口

	/**
	 * Goes up by one for each folder entered; the edit-mode move rule and the "more" button both
	 * depend on it being 1 at the root.
	 */
	private int currLevel = 1; // 当前层id,从1开始计算，主页是第一级目录

	private TextView bookMarkPathTv;
	/**
	 * Grows by "/name" each time a folder is entered, and calculatePath trims the last segment
	 * when going back.
	 */
	private StringBuilder bookmarkPathText = new StringBuilder();

	/**
	 * The folder whose contents are shown; it is null at the root until goBackPrevLevel first
	 * assigns it.
	 */
	private BookmarkInfo prevInfo; //上一次层次的书签
	private View importBookmarkLayout; //导入书签布局
	/**
	 * Public and static, so code outside this class can set it; here it is only read, as the x
	 * position for long-press menus.
	 */
	public static int currentTouchX; // 长按item时触摸的x坐标
	private View bookmarkPathLayout;

	public BookmarkView(Context context) {
		super(context);
	}

	/**
	 * Must be called once after the constructor and before any other method, since every field it
	 * sets is used later. initView runs first because the adapter is built with mList.
	 */
	public void init(
			IBookmarkItemClick itemClickDelegate,
			IBookmarkDeleteCallback deleteCallback,
			EditStateListener observer, View btnEdit, IBookmarkNewFolderCallback newFolderCallback) {
		LayoutInflater.from(getContext()).inflate(R.layout.view_bookmark, this);
		mItemClickDelegate = itemClickDelegate;
		mDeleteCallback = deleteCallback;
		iBookmarkNewFolderCallback = newFolderCallback;
		mEditObserver = observer;
		mBtnEdit = btnEdit;

		initView();
		initData();
	}

	private DragSortListView.DropListener mOnDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {

			// The drop order is: renumber positions in the manager, shift the list's check states
			// with the moved row, re-sort by positionInList, save, then redraw.
			if (from != to) {
				//记录移动顺序
				BookmarkManager.getInstance().changePosition(mAdapter.getData(), from, to);
				mList.moveCheckState(from, to);
				Collections.sort(mAdapter.getData(), mComparator);
				BookmarkManager.getInstance().saveBookmark();
				mAdapter.notifyDataSetChanged();
				StatisticsUtil.trackEvent("a27");
			}
		}
	};

	private void initView() {
		mList = (DragSortListView) findViewById(R.id.list);
		mBackground = findViewById(R.id.rl_bookmark);
		mList.setDropListener(mOnDrop);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Without a delegate, taps are ignored in both normal and edit mode.
				if (mItemClickDelegate == null) {
					return;
				}
				if (!mIsEditing) {
					mItemClickDelegate.onClick(mAdapter.getData().get(position));
					StatisticsUtil.trackOpenEvent("a12");
				} else {
					mItemClickDelegate.onCheckedChange();
					mBottomBar.setDeleteBtnEnabled(hasItemChecked());
					// Below the root, move follows whether anything is checked; at the root the
					// rule in updateCheckState applies instead.
					if(currLevel != 1) {
						mBottomBar.setMoveBtnEnabled(hasItemChecked());
					}
				}
			}
		});
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Long press opens a menu only outside edit mode; returning false lets the event
				// pass on while editing.
				if (!mIsEditing) {
					showPopupwindow(view, mAdapter.getData().get(position));
					return true;
				}
				return false;
			}
		});

		mBottomBar = (CommonBottomBar4) findViewById(R.id.bottom_bar);
		mBottomEmptyControlBar = findViewById(R.id.bottom_empty_control_bar);
		tvMore = (TextView) findViewById(R.id.tv_more);
		tvNewFolder = (TextView) findViewById(R.id.tv_new_folder);

		tvNewFolder.setOnClickListener(this);
		tvMore.setOnClickListener(this);
		mBottomBar.getDeleteBtn()
				.setOnClickListener(this);
		mBottomBar.getMoveBtn()
				.setOnClickListener(this);
		mBottomBar.getCheckAllBtn()
				.setOnClickListener(this);

		// Both buttons start disabled until an item is checked.
		mBottomBar.setDeleteBtnEnabled(false);
		mBottomBar.setMoveBtnEnabled(false);

		//初始化导入书签布局
		importBookmarkLayout = findViewById(R.id.import_bookmark_rl);
		findViewById(R.id.ll_import_bookmark).setOnClickListener(this);
		bookMarkPathTv = (TextView) findViewById(R.id.bookmark_path_tv);
		bookmarkPathLayout = findViewById(R.id.bookmark_path_layout);
	}

	/**
	 * 显示长按popupwindow
	 */
	private void showPopupwindow(final View anchor, final BookmarkInfo bookmarkInfo){
		// Entries typed "url" get the bookmark menu; every other type gets the folder menu.
		if(bookmarkInfo.type.equals("url")){
			new BookmarkMenu(getContext(), bookmarkInfo, anchor).showAt(currentTouchX);
			StatisticsUtil.trackEvent("Bookmarks_Website_Press");
		}else {
			StatisticsUtil.trackEvent("Bookmarks_Folder_press");
			new BookmarkFolderMenu(getContext(), bookmarkInfo, anchor).showAt(currentTouchX);
		}
	}


	private void onClickCheckdAll(){
		// Toggles the selection: with 3 rows and 2 checked, isCheckedAll is false, so all 3 become
		// checked.
		boolean flag = isCheckedAll();
		checkListAll(!flag);
		mAdapter.setAllChecked(!flag);
		updateCheckState();
	}


	private void showImportExportDlg() {
		ListDialog listDialog = new ListDialog(getContext(), Gravity.BOTTOM, 8);
		// The item order must match the switch in mItemClickListener: 0 is import, 1 is export.
		listDialog.setItems( new String[]{getContext().getString(R.string.import_bookmarks), getContext().getString(R.string.export_bookmarks)}, -1);
		listDialog.setOnItemClickListener(mItemClickListener);

		listDialog.show();
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (position) {
				case 0: //导入书签
					skip2ImportBookmarkAct();
					break;
				case 1://导出书签
					getContext().startActivity(new Intent(getContext(),BookmarkExportActivity.class));
					break;
			}
		}
	};

	private void skip2ImportBookmarkAct(){
		Intent intent = new Intent(getContext(), BookmarkImportActivity.class);
		getContext().startActivity(intent);
		((Activity)getContext()).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}
	/**
	 * 书签是否为空
	 */
	public boolean isNoBookmark(){
		// Counts only the items of the current level, not the whole bookmark store.
		return mAdapter.getCount() == 0;
	}

	private void checkListAll(boolean checked) {
		for (int i = 0; i < mList.getCount(); i++) {
			mList.setItemChecked(i, checked);
		}
	}

	/**
	 * Reads the isChecked flag on the data items rather than the list's check state; an empty list
	 * gives false.
	 */
	private boolean hasItemChecked() {
		boolean flag = false;
		for(int i = 0; i < mAdapter.getData().size(); i++) {
			flag = mAdapter.getData().get(i).isChecked;
			if(flag) {
				break;
			}
		}

		return flag;
	}


	private void deleteItems() {
		showDeleteDialog(getCheckedList());
	}

	/**
	 * 获取选中的书签列表
	 */
	private List<BookmarkInfo> getCheckedList(){
		List<BookmarkInfo> checkedItems = new ArrayList<BookmarkInfo>();
		// When nothing is checked, a toast is shown and an empty list is returned.
		if (!hasItemChecked()) {
			ToastUtil.getInstance().showToast(R.string.delete_not_select);
		} else {
			for(int i = 0; i < mAdapter.getData().size(); i ++) {
				if(mAdapter.getData().get(i).isChecked) {
					checkedItems.add(mAdapter.getData().get(i));
				}
			}
		}
		return checkedItems;
	}

	/**
	 * 显示删除对话框
	 *
	 * @param deleteItems 要删除的列表
	 */
	private void showDeleteDialog(final List<BookmarkInfo> deleteItems) {
		final ConfirmDialog dialog = new ConfirmDialog(getContext(),
				getContext().getString(R.string.tips), getContext().getString(R.string.bookmark_delete_content));

		// The warning appears when any selected item is a folder; the extra tip appears only when
		// no url bookmark is selected with it.
		if(BookmarkManager.getInstance().hasFolders(deleteItems)){
			dialog.setWarningText(getResources().getString(R.string.delete_folder_warn));
			dialog.setWarningTextColor(getResources().getColor(R.color.dialog_ssl_description_text_color));
			if (!BookmarkManager.getInstance().hasUrlBookmark(deleteItems)) {
				dialog.setTipText(getContext().getString(R.string.delete_folder_tip));
			}

		}

		dialog.setNegativeButton(getContext().getString(R.string.cancel), new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setPositiveButton(getContext().getString(R.string.ok), new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				BookmarkManager.getInstance().deleteBookmark(deleteItems);
				StatisticsUtil.trackEvent("a26");
				// The bookmark count is reported 500 ms after the delete.
				ThreadManager.postDelayed(new Runnable() {
					@Override
					public void run() {
						StatisticsUtil.trackBookmarkCount(DeviceUtils.getBookmarkInfo(getContext()));
					}
				}, 500);
			}
		});
		dialog.show();
	}


	private void initData() {
		mAdapter = new BookmarkListAdapter(getContext(), mList, mItemClickDelegate,
				mEditObserver);

		// currLevel is 1 at this point, so this loads the root's direct children.
		filterByLevel(BookmarkManager.ROOT_ID);

		// 第一次初始化level为1
		mAdapter.updateData(bookmarkInfos);
		mList.setAdapter(mAdapter);


		// Passes the current level's sorted items to the manager; called after each fresh load in
		// initData and intoNextLevel.
		saveInfoPosition();

		BookmarkManager.getInstance().registerObserver(this);
		updateEmptyView();
	}

	/**
	 * 保存收藏的排序
	 */
	private void saveInfoPosition() {
		BookmarkManager.getInstance().changeOthermarkPosition(mAdapter.getData());
	}

	/**
	 * This one list is reused: filterByLevel clears and refills it, and notifyBookmarkChanged
	 * removes entries from it.
	 */
	List<BookmarkInfo> bookmarkInfos = new ArrayList<BookmarkInfo>();

	private List<BookmarkInfo> filterByLevel(int id) {
		bookmarkInfos.clear();
		List<BookmarkInfo> infos = BookmarkManager.getInstance().queryBookmarkInfo();
		for (BookmarkInfo bookmarkInfo : infos) {
			// An entry is kept only if both its level equals currLevel and its parentId equals the
			// requested id.
			if (bookmarkInfo.level == currLevel) {
				if (id == bookmarkInfo.parentId) {
					bookmarkInfos.add(bookmarkInfo);
				}
			}
		}

		Collections.sort(bookmarkInfos, mComparator);
		return bookmarkInfos;
	}

	Comparator<BookmarkInfo> mComparator = new Comparator<BookmarkInfo>() {
		@Override
		public int compare(BookmarkInfo info1, BookmarkInfo info2) {
			// Sorts ascending by positionInList; equal positions compare as 0, and
			// Collections.sort is stable, so such entries keep their query order.
			if (info1.positionInList == info2.positionInList) {
				return 0;
			} else if (info1.positionInList > info2.positionInList) {
				return 1;
			}
			return -1;
		}
	};


	public void destory() {
		// Undoes the registration made in initData, so change callbacks stop reaching this view.
		BookmarkManager.getInstance().unregisterObserver(this);
	}

	@Override
	public void notifyBookmarkChanged(final int type, final List<BookmarkInfo> bookmarkInfoList, final boolean isInit) {
		ThreadManager.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A non-null list is treated as removed items and dropped without a re-query; null
				// reloads the current folder, using prevInfo's id or the root id.
				if(bookmarkInfoList != null){
					mAdapter.getData().removeAll(bookmarkInfoList);
					bookmarkInfos.removeAll(bookmarkInfoList);
					mAdapter.notifyDataSetChanged();
				}else {
					int parentId = prevInfo != null?prevInfo.id:BookmarkManager.ROOT_ID;
					filterByLevel(parentId);
					mAdapter.updateData(bookmarkInfos);
				}
				// Any change leaves edit mode, which also clears every check.
				changeEditState(false);
				if (mDeleteCallback != null) {
					mDeleteCallback.notifyDelete();
				}
				updateEmptyView();

				// The shared edit button is touched only while page index 1 is selected.
				if (BookmarkActivity.mPageSelected == 1) {
					mBtnEdit.setEnabled(mAdapter.getData().size() != 0);
				}

			}
		});
	}

	public void updateCheckState() {
		boolean checkAll = isCheckedAll();
		boolean hasSelected = hasItemChecked();

		// At the root, move is disabled when every row is checked; both levels also require
		// allBookmarksHasFolders.
		if(this.currLevel == 1){ //当是第一层目录时，全选的时候不允许移动
			mBottomBar.setMoveBtnEnabled(!checkAll && hasSelected && BookmarkManager.getInstance().allBookmarksHasFolders());
		}else { //全选了也允许移动
			mBottomBar.setMoveBtnEnabled(hasSelected && BookmarkManager.getInstance().allBookmarksHasFolders());
		}
		mBottomBar.setCheckAll(checkAll);
		mBottomBar.setDeleteBtnEnabled(hasSelected);
	}

	public void changeEditState(boolean isEditing){
		mIsEditing = isEditing;
		mAdapter.changeEditeState(mIsEditing);
		mList.setDragEnabled(mIsEditing);

		// Checks are cleared on entering or leaving edit mode, so a new session always starts with
		// nothing selected.
		checkListAll(false);
		if (mIsEditing) {
			mBottomBar.setVisibility(VISIBLE);
			mBottomEmptyControlBar.setVisibility(GONE);
		} else {
			mBottomBar.setVisibility(GONE);
			mBottomEmptyControlBar.setVisibility(VISIBLE);
		}
	}

	private void updateEmptyView() {

		int rootCount = BookmarkManager.getInstance().queryBookmarkInfo().size();
		// A total of exactly one entry in the full store is shown as the empty state with the
		// import prompt.
		if( rootCount == 1) {
			mList.setVisibility(View.INVISIBLE);
			bookmarkPathLayout.setVisibility(View.GONE);
			importBookmarkLayout.setVisibility(View.VISIBLE);
			tvMore.setEnabled(false);
			if (BookmarkActivity.mPageSelected == 1) {
				mBtnEdit.setEnabled(false);
			}
			mBackground.setBackgroundColor(getResources().getColor(R.color.empty_view_background_color));
		} else {
			importBookmarkLayout.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
			bookmarkPathLayout.setVisibility(View.VISIBLE);
			// The import/export "more" button is available only at the root.
			tvMore.setEnabled(currLevel <= 1);
			if (BookmarkActivity.mPageSelected == 1) {
				mBtnEdit.setEnabled(true);
			}

			mBackground.setBackgroundColor(getResources().getColor(R.color.common_bg_color_5));
		}
	}

	/**
	 * Reads the list's own check states; with zero rows the loop never runs and the result is
	 * true.
	 */
	private boolean isCheckedAll() {
		boolean flag = true;
		for(int i = 0; i < mList.getCount(); i ++) {
			flag = mList.isItemChecked(i);
			if(!flag) {
				break;
			}
		}
		return flag;
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_new_folder:
				// Passes the folder currently shown, which is null at the root.
				iBookmarkNewFolderCallback.notifyCreateNewFolder(prevInfo);
				break;
			case R.id.tv_check_all:
				onClickCheckdAll();
				break;
			case R.id.btn_delete: // 删除item
				deleteItems();
				break;
			case R.id.btn_move: // 移动到文件夹
				if(!hasItemChecked()) {
					ToastUtil.getInstance().showToast(getContext().getString(R.string.move_not_select_tip));
					//弹出提示
				}else{
					StatisticsUtil.trackEvent("Bookmarks_move");
					List<BookmarkInfo> list = getCheckedList(); // 移动的书签列表
					Intent pathIntent = new Intent(getContext(), BookmarkSavePathActivity.class);
					pathIntent.putExtra(BookmarkSavePathActivity.SELECTED_BOOKMARK_INFO_LIST,(Serializable)list);
					pathIntent.putExtra(BookmarkSavePathActivity.TYPE, BookmarkSavePathActivity.TYPE_MOVE);
					// The picker opens on the parent folder of the first checked item; the list is
					// non-empty here because hasItemChecked was true.
					if(list != null && list.size() > 0) {
						pathIntent.putExtra(BookmarkSavePathActivity.SELECTED_BOOKMARK_INFO, BookmarkManager.getInstance().queryBookmarkInfoById(list.get(0).parentId));

					}
					getContext().startActivity(pathIntent);
				}
				break;
			case R.id.ll_import_bookmark:
				skip2ImportBookmarkAct();
				break;
			case R.id.tv_more: //显示对话框
				StatisticsUtil.trackEvent("Bookmarks_More_click");
				showImportExportDlg();
				break;
		}
	}

	/**
	 * 进去下级目录
	 */
	public void intoNextLevel(BookmarkInfo bookmarkInfo){
		prevInfo = bookmarkInfo;
		bookmarkPathText.append("/").append(deleteJsonFromName(bookmarkInfo.name));
		bookMarkPathTv.setText(bookmarkPathText);
		// The level is taken from the folder itself: entering a folder at level 3 sets currLevel
		// to 4.
		currLevel = prevInfo.level + 1;
		filterByLevel(bookmarkInfo.id);

		mAdapter.updateData(bookmarkInfos);
		saveInfoPosition();
		LogUtil.log(TAG, "level===" + currLevel);
		// New folders are allowed up to MAX_FOLDER_LEVEL, inclusive.
		tvNewFolder.setEnabled(currLevel <= BookmarkManager.MAX_FOLDER_LEVEL);
		mBtnEdit.setEnabled(bookmarkInfos.size() != 0);
		tvMore.setEnabled(currLevel <= 1);
	}

	private String deleteJsonFromName(String name){
		if(name.endsWith(".json")){
			// Keeps only the text before the first dot, so "a.b.json" becomes "a".
			return name.split("\\.", 0)[0];
		}
		return name;
	}

	/**
	 * 返回当前level
	 * @return 当前level
	 */
	public int getCurrLevel(){
		return currLevel;
	}

	/**
	 * 跳转到上级目录
	 */
	public void goBackPrevLevel() {
		// Assumes a folder is open, since prevInfo.parentId is read below; calling this at the
		// root would fail.
		currLevel = currLevel - 1; //跳转到上层级
		LogUtil.log(TAG, "level=====" + currLevel);

		bookMarkPathTv.setText(calculatePath()); //删除当前层

		// Reloads the parent's children first; prevInfo is replaced by the parent folder only
		// after that.
		filterByLevel(prevInfo.parentId);

		mAdapter.updateData(bookmarkInfos);


		List<BookmarkInfo> bookmarkInfoList = BookmarkManager.getInstance().queryBookmarkInfo();

		// The loop has no break, so if several entries share the id, the last one wins.
		for (BookmarkInfo bookmarkInfo : bookmarkInfoList) {
			if (bookmarkInfo.id == prevInfo.parentId) {
				prevInfo = bookmarkInfo;
			}
		}

		mBtnEdit.setEnabled(bookmarkInfos.size() != 0);
		tvNewFolder.setEnabled(currLevel <= BookmarkManager.MAX_FOLDER_LEVEL);
		tvMore.setEnabled(currLevel <= 1);
	}


	private String calculatePath(){
		// Cuts from the last "/" to the end, e.g. "/A/B" becomes "/A"; the text must contain a
		// slash, or the delete throws.
		bookmarkPathText.delete(bookmarkPathText.lastIndexOf("/"), bookmarkPathText.length());
		return bookmarkPathText.toString();
	}


}
