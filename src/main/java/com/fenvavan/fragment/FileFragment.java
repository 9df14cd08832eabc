/*
 * Shows a browsable list of folders and playable audio files under the storage root, and plays a
 * tapped file. Each listing is built on a pool thread, which posts TEXT or TEXT1 so mHandler can
 * update the tvPath label on the main thread. The finished list is sorted by refreshdata, and
 * TEXT2 then refills the adapter. The adapter calls back here for folder clicks and item taps, and
 * the back key and back callbacks walk up the tree. setArguments must run before the view is
 * built, because initView passes its flags to the adapter, and before loadScanMusics, which uses
 * the MusicItems it creates.
 */
package com.fenvavan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvavan.R;
import com.fenvavan.adapter.FileAudioAdapter;
import com.fenvavan.entity.Audio;
import com.fenvavan.entity.MusicItem;
import com.fenvavan.model.MusicItems;
import com.fenvavan.util.AudioUtils;
import com.fenvavan.util.ExtScanMediaDialog;
import com.fenvavan.util.FileSortHelper;
import com.fenvavan.util.FileUtils;
import com.fenvavan.util.StorageUtils;
import com.alvaza.VirtualAudio;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.utils.Log;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class FileFragment extends Fragment implements FileAudioAdapter.OnItemClickLictener {

    private String TAG = FileFragment.class.getSimpleName();
    private Context mContext;
    /**
     * Written by the worker before it posts TEXT, so the handler's TEXT case reads the path just
     * requested.
     */
    private File file;
    /**
     * Written by the worker before it posts TEXT1, for the same reason as file.
     */
    private File sdCardFile;
    private File sdRootPath;
    private View mainView;
    /**
     * Storage root as text; requested paths and the tvPath label are compared with it to detect
     * the root level.
     */
    private String rootPaths;
    private RecyclerView rlvSdPath;
    private FileAudioAdapter fileAudioAdapter;
    private TextView tvPath;
    private Handler mHandler;
    //点击到音乐播放的位置
    public int currentSelectionPosition = -1;
    //显示选中
    public ArrayList<Integer> cuurentSelectionPositions = new ArrayList<>();
    private VirtualAudio mVirtualAudio;

    /**
     * Message codes for mHandler: TEXT shows file's path, TEXT1 shows sdCardFile's path, and TEXT2
     * refills the adapter from mAudioList.
     */
    private final int TEXT = 101;
    private final int TEXT1 = 102;
    private final int TEXT2 = 103;
    private Context context;
    private FileSortHelper fileSortHelper;
    /**
     * Replaced as a whole when a load or scan finishes; positions given to onItemClick index into
     * it.
     */
    public ArrayList<Audio> mAudioList = new ArrayList<>();
    private MusicItems m_alLocalMusicItems;

    //去除隐藏文件
    private FileFilter mFileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return !file.isHidden();
        }
    };
    private boolean isMultiSelect;
    private boolean  isThree;
    private boolean  isStereoMerge;
    private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Must run before the first loadingFileList, which compares every requested path with
     * rootPaths.
     */
    private void initData() {

        mContext = getContext();
        sdRootPath = new File(FileUtils.getStorageDirectory());
        rootPaths = sdRootPath.getPath();

    }

    private void initView() {
        if (mVirtualAudio == null) {
            mVirtualAudio = new VirtualAudio(mContext);
        }
        fileSortHelper = new FileSortHelper();
        tvPath = mainView.findViewById(R.id.tvPath);
        rlvSdPath = mainView.findViewById(R.id.rlvSdPath);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rlvSdPath.setLayoutManager(linearLayoutManager);
        // These flags come from setArguments; if it was never called they are all false.
        fileAudioAdapter = new FileAudioAdapter(mContext,isMultiSelect,isThree,isStereoMerge,false);
        fileAudioAdapter.setOnItemClickLictener(this);
        rlvSdPath.setAdapter(fileAudioAdapter);
        // The first listing is the root, so it takes the TEXT1 branch, whose handler send is
        // null-checked.
        loadingFileList(sdRootPath.getAbsolutePath());
    }

    /**
     * 按名称过滤特定的文件夹（17rd、proc）
     */
    private boolean isFilterDirectoryOrFile(String fileName) {
        // Matches the exact names only (case-sensitive), at any depth of the tree.
        if (fileName.equals("17rd") || fileName.equals("proc")) {
            return true;
        }
        return false;
    }

    /**
     * True only for a non-empty path whose extension MusicItem.checkValidExtMusicFile accepts and
     * which exists on disk.
     */
    private boolean isMusicAvaliable(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        File fMusic = new File(path);
        if (MusicItem.checkValidExtMusicFile(path) && fMusic.exists()) {
            return true;
        }
        return false;
    }

    private void loadingFileList(final String absolutePath) {
        // Root is matched with or without one extra final character. With rootPaths
        // "/storage/emulated/0", both that path and "/storage/emulated/0/" (as built by
        // onBackUpperStory) set isRootDirectory, which TEXT2 passes to the adapter.
        if (absolutePath.substring(0, absolutePath.length() - 1).equals(rootPaths) || absolutePath.equals(rootPaths)) {
            isRootDirectory = true;
        } else {
            isRootDirectory = false;
        }

        // The worker fills its own fresh list. The list is then handed to the handler's thread,
        // where refreshdata sorts it and posts TEXT2 so the adapter is updated.
        final ArrayList<Audio> audioList = new ArrayList<Audio>();
        // Cleared before loading because the old index points into the list being replaced.
        currentSelectionPosition = -1;
        ThreadPoolUtils.executeEx(() -> {

            File[] files;
            // A root path with a trailing slash is not equal to rootPaths and comes here; File
            // drops the trailing separator, so tvPath still shows the root text.
            if (!absolutePath.equals(rootPaths)) {
                file = new File(absolutePath);
                Message msg = Message.obtain();
                msg.what = TEXT;
                mHandler.sendMessage(msg);
                // listFiles gives null when the path is not a readable directory, and the null
                // check below then leaves the list empty.
                files = file.listFiles(mFileFilter);
            } else {
                sdCardFile = new File(rootPaths);
                Message msg = Message.obtain();
                msg.what = TEXT1;
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
                files = sdCardFile.listFiles(mFileFilter);
            }

            if (files != null) {
                //过滤掉的文件夹
                final File filter = new File(StorageUtils.getStorageDirectory());

                for (int i = 0; i < files.length; i++) {
                    //歌曲实体
                    Audio audio = new Audio();
                    if (files[i].isDirectory()) {
                        //跳过与存储目录同级的其他文件夹
                        if ((isFilterDirectoryOrFile(files[i].getName()))
                                || (files[i].getParent().equals(filter.getParent())
                                && !files[i].getPath().equals(filter.getPath()))) {
                            continue;
                        }

                        audio.setImageRes(R.drawable.icon_fodler);
                        audio.setDisplay_name(files[i].getName());
                        audio.setUrl(files[i].getAbsolutePath());
                        audio.setYear(mSimpleDateFormat.format(new Date(files[i].lastModified())));
                        audio.setSize(files[i].length());
                        audioList.add(audio);

                    } else if (files[i].isFile() && isMusicAvaliable(files[i].getAbsolutePath())) {
                        // Files whose duration probe is not positive are left out even when their
                        // extension is accepted.
                        if (!(AudioUtils.getMusicItemDuration(files[i].getAbsolutePath()) > 0)) {
                            continue;
                        }
                        audio.setYear(mSimpleDateFormat.format(new Date(files[i].lastModified())));//yyyy-MM-dd
                        audio.setSize(files[i].length());
                        audio.setImageRes(R.drawable.icon_file);
                        audio.setDisplay_name(files[i].getName());
                        audio.setUrl(files[i].getAbsolutePath());
                        audioList.add(audio);
                    }
                }

            }
            // The finished list is swapped in on the handler's thread, so the adapter never reads
            // a list the worker is still filling.
            mHandler.post(() -> {
                mAudioList = audioList;
                refreshdata(FileSortHelper.SortMethod.name, false);
            });
        });


    }


    /**
     * Gathers the URLs of the current listing and passes them, with absolutePath, to
     * MusicItems.loadMusicItems in mode 3 on a pool thread while ExtScanMediaDialog is shown. The
     * result replaces mAudioList and is sorted by name. This needs setArguments first, since
     * m_alLocalMusicItems is created there.
     */
    public void loadScanMusics(final String absolutePath) {

        final ArrayList<String> path = new ArrayList<String>();
        for (int i = 0; i < mAudioList.size(); i++) {
            path.add(mAudioList.get(i).getUrl());
        }
        ExtScanMediaDialog dialog = new ExtScanMediaDialog(this.context);
        dialog.setonScanMusicClickInterface(new ExtScanMediaDialog.onScanMusicClickInterface() {
            @Override
            public void accomplish() {
                Intent intent = new Intent("intent_update");
                intent.putExtra("siahtseeingUpdate", true);
            }

            @Override
            public void cancel() {
                // Cancel marks the scan as stopped and reloads the root listing.
                m_alLocalMusicItems.setIsCancel(true);
                loadingFileList(sdRootPath.getAbsolutePath());
            }
        });
        dialog.show();
        // Registers the shown dialog with MusicItems so the scan can report to it.
        m_alLocalMusicItems.setOnShowScanFileInterface(dialog);
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                // Reset before each scan, since an earlier cancel leaves the flag set.
                m_alLocalMusicItems.setIsCancel(false);
                mAudioList = m_alLocalMusicItems.loadMusicItems(3, path, absolutePath);
                refreshdata(FileSortHelper.SortMethod.name, false);
            }
        });

    }

    @Override
    public void onBackRootDirectory() {
        // Nothing is reloaded when the label already shows the root.
        if (!tvPath.getText().toString().equals(rootPaths)) {
            String currentPath = rootPaths;
            //加载目录数据
            loadingFileList(currentPath);
        }

    }

    @Override
    public void onBackUpperStory() {
        String currentPath = tvPath.getText().toString();
        if (!currentPath.equals(rootPaths)) {
            // Cuts after the last slash and keeps it: "/storage/emulated/0/Music" gives
            // "/storage/emulated/0/", a form that loadingFileList accepts as root.
            String parentPath = currentPath.substring(0, currentPath.lastIndexOf("/") + 1);
            //加载目录数据
            loadingFileList(parentPath);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_file, container, false);
        // Run here so that rootPaths and sdRootPath exist before onViewCreated calls initView and
        // starts the first load.
        initData();

        return mainView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mainView = null;
    }

    @Override
    public void onItemClick(int position, ArrayList<Integer> selectionArraylist) {
        // -1 from the adapter means nothing is selected; only the stored index is cleared, and any
        // playback goes on.
        if (position != -1) {
            String path = mAudioList.get(position).getUrl();
            // Tapping the playing item pauses it, and tapping the current paused item resumes it.
            // Any other item replaces the player.
            if (mVirtualAudio.isPlaying()) {
                if (currentSelectionPosition == position) {
                    mVirtualAudio.pause();
                } else {
                    // The old player is cleaned up and a new one is built for the tapped path
                    // only.
                    try {
                        mVirtualAudio.cleanUp();
                        mVirtualAudio = null;
                        mVirtualAudio = new VirtualAudio(mContext);
                        mVirtualAudio.addMusic(path);
                        mVirtualAudio.build();
                        mVirtualAudio.start();
                    } catch (InvalidArgumentException e) {
                        // On failure the error is printed, but the stored index still moves to
                        // this position below.
                        e.printStackTrace();
                    }
                }
            } else {
                if (currentSelectionPosition == position) {
                    mVirtualAudio.start();
                } else {
                    try {
                        mVirtualAudio.cleanUp();
                        mVirtualAudio = null;
                        mVirtualAudio = new VirtualAudio(mContext);
                        mVirtualAudio.addMusic(path);
                        mVirtualAudio.build();
                        mVirtualAudio.start();
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
            currentSelectionPosition = position;
            // Keeps the adapter's list object itself, not a copy.
            cuurentSelectionPositions = selectionArraylist;
        } else {
            currentSelectionPosition = -1;
        }

    }

    @Override
    public void onItemClickLictener(int position, String path) {
        Log.e(TAG, TAG + ":  " + path);
        // A folder click from the adapter opens that folder.
        loadingFileList(path);
    }

    private boolean isRootDirectory;

    @Override
    public void onResume() {
        super.onResume();
        // The view must be focusable and focused for the key listener below to receive the back
        // key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode
                        == KeyEvent.KEYCODE_BACK) {
                    String currentPath = tvPath.getText().toString();
                    //已经是根目录
                    if (currentPath.equals(rootPaths)) {
                        // At the root the back key is not consumed, so the host handles it.
                        return false;
                    } else if (!currentPath.equals(rootPaths)) {
                        String parentPath = currentPath.substring(0, currentPath.lastIndexOf("/") + 1);
                        //加载目录数据
                        loadingFileList(parentPath);
                    }
                    // Below the root a back key-down is consumed; at the root it is passed on.
                    return true;
                } else {
                    return false;
                }


            }

        });
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mVirtualAudio != null) {
            // Playback stops when the fragment stops; a later tap on the same item calls start
            // again.
            mVirtualAudio.stop();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built here with the no-argument constructor, so it runs on the main thread's looper. It
        // must exist before initView starts the first load.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case TEXT:
                        tvPath.setText(file.getPath());
                        break;
                    case TEXT1:
                        tvPath.setText(sdCardFile.getPath());
                        break;
                    case TEXT2:
                        if (fileAudioAdapter != null) {
                            fileAudioAdapter.clearUp();
                            // Passes true and the root flag set by the latest loadingFileList.
                            fileAudioAdapter.addAllShowFileNames(mAudioList, true, isRootDirectory);
                        }
                        break;
                    default:
                        break;
                }

            }
        };
        initView();
    }

    public void refreshdata(FileSortHelper.SortMethod sortMethog, boolean isUpdata) {
        // When true, a root reload starts in the background, while the sort below still works on
        // the current mAudioList.
        if (isUpdata) {
            loadingFileList(sdRootPath.getAbsolutePath());
        }
        fileSortHelper.setSortMethog(sortMethog);
        Collections.sort(mAudioList, fileSortHelper.getComparator());
        // The adapter drops its selection when it shows the new order (addAllShowFileNames), so the
        // stored index, which would now name another file, goes too.
        currentSelectionPosition = -1;
        if (mHandler != null) {
            mHandler.sendEmptyMessage(TEXT2);
        }
    }
    /**
     * Overload distinct from Fragment's Bundle setter: stores the context that the scan dialog
     * uses, creates the MusicItems for scans, and sets the adapter flags.
     */
    public void setArguments(Context context,boolean isMultiSelect,boolean isThree,boolean isStereoMerge) {
        this.context = context;
        m_alLocalMusicItems = new MusicItems(context);
        this.isMultiSelect = isMultiSelect;
        this.isThree = isThree;
        this.isStereoMerge = isStereoMerge;
    }

}
