/*
 * Shows a list of bookmark folders from which the user picks a destination folder. onCreate reads
 * the starting folder, the selected bookmarks and a mode string from the intent, then builds the
 * folder list before wiring the list and title bar. In edit-folder, new-folder and add-bookmark
 * modes, tapping a folder returns it as the activity result. In any other mode with a selected
 * list, the tap moves those bookmarks (only in TYPE_MOVE) and closes the page. The list leaves out
 * url entries and every selected item together with the folders nested under it, so none of them
 * can be picked as their own destination.
 */
package com.telretix.browser.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telretix.browser.R;
import com.telretix.browser.base.LemonBaseActivity;
import com.telretix.browser.common.ui.CommonTitleBar;
import com.telretix.browser.utils.LogUtil;
import com.telretix.browser.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BookmarkSavePathActivity extends LemonBaseActivity implements View.OnClickListener {

    private static final String TAG = BookmarkSavePathActivity.class.getSimpleName();
	public static final String TYPE_MOVE = "type_move";         // 移动类型
    public static final String TYPE_ADD_BOOKMARK= "type_add_bookmark";   // 添加书签
    public static final String TYPE_EDIT_FOLDER= "type_modify_folder";  // 编辑文件夹
    public static final String TYPE_NEW_FOLDER = "type_new_folder";  // 新建文件夹


    /**
     * Key for the mode string; the click handler calls type.equals on it, so callers must always
     * supply it.
     */
    public static final String TYPE = "type";   // 移动跳转过去的类型
    /**
     * Key for the serialized list of selected bookmarks; it may be absent, which leaves
     * bookMarkInfoList null.
     */
    public static final String SELECTED_BOOKMARK_INFO_LIST = "info_list";  //选择的书签
    public static final String SELECTED_BOOKMARK_INFO = "info";

    private CommonTitleBar titleBar;//标题栏

    private ListView treeView;

    /**
     * Starting folder handed to TreeViewAdapter; when the intent has none, it falls back to the
     * first entry of the full bookmark list.
     */
    private BookmarkInfo savePathBookmarkInfo;  // 保存路径，进入页面的时候获取

    private List<BookmarkInfo> bookMarkInfoList;  // 要移动的bookmarkInfo列表
    private String type;    // 页面跳转过来的类型

    private TreeViewAdapter treeViewAdapter;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmark_save_path_layout);
        // Order matters: initData creates treeViewAdapter inside filterBookmarks, and initViews
        // then sets it on the ListView.
        initData();
        initViews();
        setListeners();
    }

    private void setListeners(){

        treeView.setOnItemClickListener(mOnItemClickListener);
        titleBar.setOnButtonListener(this);
    }


    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 获取点击的文件夹，修改移动书签的位置
            BookmarkInfo bookmarkInfo = treeViewAdapter.getItem(position);
            // Picker modes end the page at once with the chosen folder and apply no change here.
            if(type.equals(TYPE_EDIT_FOLDER) || type.equals(TYPE_NEW_FOLDER) || type.equals(TYPE_ADD_BOOKMARK)){   // 只要编辑文件夹路径
                // 这里返回数据
                Intent result = new Intent();
                result.putExtra(SELECTED_BOOKMARK_INFO, bookmarkInfo);
                if(type.equals(TYPE_EDIT_FOLDER)){  // 编辑文件夹
                    // Only edit-folder mode sends back the list it was given, as the same extra
                    // key it came in on.
                    result.putExtra(SELECTED_BOOKMARK_INFO_LIST, (Serializable)bookMarkInfoList);
                }
                setResult(RESULT_OK, result);
                finish();
            }else {  // 移动书签
                // Without a selected list this branch does nothing, and the page stays open.
                if(bookMarkInfoList != null){  // 移动书签列表
                    changeMarkSavePath(bookmarkInfo);
                }
            }

        }
    };


    /**
     * 移动书签改变路径
     */
    private void changeMarkSavePath(BookmarkInfo savePathBookmarkInfo){
        // The parameter shadows the field of the same name; here it is the folder that was tapped.
        // The check is strict, so a destination whose level equals MAX_FOLDER_LEVEL still takes
        // folders.
        int savePathLevel = savePathBookmarkInfo.level;
        // 如果要移动到的目的文件夹的level大于10，就不移动过来文件夹
        if(savePathLevel > BookmarkManager.MAX_FOLDER_LEVEL) {
           // 去除列表中所有文件夹
            List<BookmarkInfo> folders = BookmarkManager.getInstance().getFolders(bookMarkInfoList);
            if(!folders.isEmpty()) {//如果有文件夹
                //移除这些文件夹
                bookMarkInfoList.removeAll(folders);
                ToastUtil.getInstance().showToast(getString(R.string.cannot_create_folder_tip));
            }
        }
        // 改变移动的书签保存路径
        if(type.equals(TYPE_MOVE)){//移动书签
            // In any mode other than TYPE_MOVE nothing is saved, but the page still finishes
            // below.
            BookmarkManager.getInstance().changeBookmarkSavePath(savePathBookmarkInfo, bookMarkInfoList);
        }

        finish();  // 移动完书签，finish
    }


    private void initData(){
        savePathBookmarkInfo = (BookmarkInfo) getIntent().getSerializableExtra(
                SELECTED_BOOKMARK_INFO);

        if(savePathBookmarkInfo == null){
            // Index 0 of the full query is used without a size check, so an empty bookmark list
            // throws here.
            savePathBookmarkInfo = BookmarkManager.getInstance().queryBookmarkInfo().get(0);
        }

        // 获取要移动的书签list
        bookMarkInfoList = (List<BookmarkInfo>) getIntent().getSerializableExtra(
                SELECTED_BOOKMARK_INFO_LIST);

        this.type = getIntent().getStringExtra(TYPE);   // 页面类型

        // The full query is passed as the source; filterBookmarks removes entries only from its
        // own copy.
        filterBookmarks(BookmarkManager.getInstance().queryBookmarkInfo());
    }


    /**
     * 过滤bookmarks,创建treeviewadapter
     * @param bookmarkInfoList 所有书签列表
     * 过滤bookmarks:
     *              1.过滤所有书签文件(非文件夹)
     *              2.过滤要移动的文件夹及其子文件夹
     */
    private void filterBookmarks(List<BookmarkInfo> bookmarkInfoList){

    	long start = System.currentTimeMillis();
        BookmarkInfo filterBookmark = null;//过滤的书签
        // A single selection is checked directly; the loop branch below does the same for each
        // item of a longer list.
        if(bookMarkInfoList != null && bookMarkInfoList.size() == 1){
            filterBookmark = bookMarkInfoList.get(0);
        }
        // 添加完filterBookmark,则删除所有url
        List<BookmarkInfo> tempList = new ArrayList<BookmarkInfo>(bookmarkInfoList);
        for(BookmarkInfo tempInfo : bookmarkInfoList){
            if("url".equals(tempInfo.type)){//如果是URL
                tempList.remove(tempInfo);
            }
        }

        // 删除要移动的文件夹及其子文件夹
        if(filterBookmark != null){
            deleteModifyChildFolders(bookmarkInfoList, tempList, filterBookmark);
        }else if(bookMarkInfoList != null){//如果要移动的列表不空
            for(BookmarkInfo tmpBookmark : bookMarkInfoList) {
                deleteModifyChildFolders(bookmarkInfoList, tempList, tmpBookmark);
            }
        }

        treeViewAdapter = new TreeViewAdapter( tempList, this,  savePathBookmarkInfo);
        long end = System.currentTimeMillis();
        // Logs how long filtering took, in milliseconds.
        LogUtil.log(TAG, "耗时" + (end - start));
    }


    /**
     *
     *删除要移动的文件夹及其子文件夹
     * @param bookmarkInfoList 所有书签列表
     * @param tempList bookmarkInfoList待删除列表
     * @param filterBookmark 过滤的书签
     */
    private void deleteModifyChildFolders(List<BookmarkInfo> bookmarkInfoList,
                                          List<BookmarkInfo> tempList, BookmarkInfo filterBookmark){
        // Finds the entry equal to filterBookmark and removes it from tempList. A folder with
        // children then recurses through deleteChildrenBookmark, which calls back into this method
        // for each child. The recursion depth follows the folder nesting.
        for(int i = 0; i < bookmarkInfoList.size(); i++){
            BookmarkInfo bookmarkInfo = bookmarkInfoList.get(i);
            // 找到要过滤的书签
            if(bookmarkInfo.equals(filterBookmark)){
                if(bookmarkInfo.getChildBookMarkInfo().size() == 0){
                    tempList.remove(bookmarkInfo);
                    return;
                }else {
                    tempList.remove(bookmarkInfo);
                }
                // 删除子书签，递归
                deleteChildrenBookmark(bookmarkInfoList, tempList, bookmarkInfo.getChildBookMarkInfo());
            }
        }
    }


    /**
     *
     * 删除所有文件夹及其包含的文件列表
     * @param bookmarkInfoList 原始列表
     * @param realInfoList 真正列表
     * @param childFolders 子文件夹
     */
    private void deleteChildrenBookmark(List<BookmarkInfo> bookmarkInfoList,
                                        List<BookmarkInfo> realInfoList, List<BookmarkInfo> childFolders){

        // Each child is matched against the full list by equals, so only children found in that
        // list are removed. The cost is the full list size times the child count for each folder
        // visited.
        for (BookmarkInfo bookmarkInfo : bookmarkInfoList){
            // 删除子书签
            for(BookmarkInfo childFolder: childFolders) {
                if(childFolder.equals(bookmarkInfo)) {   // 删除子书签
                    deleteModifyChildFolders(bookmarkInfoList, realInfoList, childFolder);
                }
            }

        }

    }


    private void initViews(){
        treeView = (ListView)findViewById(R.id.bookmark_save_path_listView);
        treeView.setAdapter(treeViewAdapter);
        titleBar = (CommonTitleBar) findViewById(R.id.bookmark_save_path_title_bar);
        titleBar.setTitle(getString(R.string.bookmark_select_path));
        titleBar.setSettingVisible(false);//不显示设置按钮

    }

    /**
     * Only the title bar's back image is handled; it closes the page without setting a result.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_img_back:
                finish();
                break;
        }
    }


}
