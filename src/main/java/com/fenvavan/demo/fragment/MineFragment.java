/*
 * Shows the user's own audio files, meaning songs from AudioUtils.getAllSongs sorted by date and
 * kept only if their local path lies under FileUtils.getAudioPath(), and lets each one be played,
 * cropped, merged, mixed, converted, renamed, deleted, shared or shown by path. onCreateView
 * builds the title, the list, the edit popup and the data. onItemClick then stores the tapped item
 * and its name parts in shared fields (cropAudio, path, message, audioName, name, formats). The
 * menu dialogs, popup actions and format buttons all read those fields, so a row must be tapped
 * before any of them runs. Every change ends in update(), which reloads the list and hands it to
 * the adapter.
 */
package com.fenvavan.demo.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvavan.R;
import com.fenvavan.activity.AudioPickerActivity;
import com.fenvavan.activity.AuditionActivity;
import com.fenvavan.activity.CropActivity;
import com.fenvavan.adapter.MyAudioAdapter;
import com.fenvavan.demo.utils.PermissionHelper;
import com.fenvavan.entity.Audio;
import com.fenvavan.popupWindow.MyAudioPopupWindow;
import com.fenvavan.util.AnimationUtil;
import com.fenvavan.util.AudioUtils;
import com.fenvavan.util.FileSortHelper;
import com.fenvavan.util.FileUtils;
import com.fenvavan.util.MusicHelper;
import com.fenvavan.util.ShareUtils;
import com.fenvavan.view.TextStrongView;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualAudio;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Two click paths meet here: MyAudioAdapter reports taps on parts of a row through onItemClick,
 * and the six format buttons and the cancel button of the conversion panel report through onClick.
 */
public class MineFragment extends BaseFragment implements MyAudioAdapter.OnItemClickListener, View.OnClickListener {
    private static final String TAG = "MineFragment";
    private RecyclerView rvMyAudio;
    private MyAudioAdapter mAdapter;
    /**
     * The item last tapped in onItemClick; delete, rename, conversion, crop, merge and mix all act
     * on it, and it is null until the first tap.
     */
    private Audio cropAudio;
    private ArrayList<Audio> mAudioList = new ArrayList<>();
    /**
     * Shared dialog and conversion state. audioName starts as the tapped file's display name,
     * becomes the path title in more(), and becomes the output base name such as "audio_mp3" in
     * onClick. For "song.mp3", name is "song" and formats is ".mp3".
     */
    private String format, titleName, messgeName, audioName, message, name,formats;
    private LinearLayout llConversionFormat;
    private TextView tvmyAudioTitle, tvMP3, tvAAC, tvM4A, tvFLAC, tvWMA, tvWAV, tvCancel1;
    private MyAudioPopupWindow mMyAudioPopupWindow;
    private AnimationUtil mAnimationUtil;
    /**
     * -1 means the conversion panel has not been measured yet; after the first layout it holds the
     * panel's full height, which AnimationUtil uses to show and hide it.
     */
    private int height = -1;
    private TextView title;
    private AlertDialog.Builder builder;  //弹框
    private View editView;//点击展开弹框同一位置
    private TextStrongView tvPreservation;//保存
    private ImageView ivmyAudioHelp;

    public static MineFragment newInstance() {
        Bundle args = new Bundle();
        MineFragment fragment = new MineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    void applyAllPermission() {
        // Reloads mAudioList from storage once BaseFragment reports the permissions as granted.
        intData();
    }

    /**
     * 标题
     */
    private void initTitle() {
        // The shared title layout also has help and save controls, which this screen hides.
        ivmyAudioHelp = (ImageView) findViewById(R.id.ivAudioHelp);
        ivmyAudioHelp.setVisibility(View.GONE);
        tvPreservation = (TextStrongView) findViewById(R.id.tvPreservation);
        tvPreservation.setVisibility(View.GONE);
        tvmyAudioTitle = (TextView) findViewById(R.id.tv_audio_title);
        tvmyAudioTitle.setText(R.string.my_make_audio);
    }

    private void initView() {
        rvMyAudio = (RecyclerView) findViewById(R.id.rvMyAudio);
        rvMyAudio.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvMyAudio.setLayoutManager(layoutManager);
        // The adapter receives the list object that exists at this point; because intData builds a
        // new list each time, update() has to pass the new one in through mAdapter.update.
        mAdapter = new MyAudioAdapter(getContext(), mAudioList);
        mAdapter.setOnItemClickListener(this);
        rvMyAudio.setAdapter(mAdapter);
        //管理打开view的高度
        llConversionFormat = (LinearLayout) findViewById(R.id.llConversionFormat);
        mAnimationUtil = new AnimationUtil();
        // Reads the conversion panel's natural height after the first layout pass and only then
        // hides it. Hiding it earlier would leave nothing to measure, and the show and hide
        // animations would have no target height.
        llConversionFormat.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first callback so the measurement runs only once; the height
                // check also stops a later layout from overwriting the stored value.
                llConversionFormat.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (height == -1) {
                    height = llConversionFormat.getMeasuredHeight();
                    llConversionFormat.setVisibility(View.GONE);
                }
            }
        });

        //格式
        tvMP3 = (TextView) findViewById(R.id.tvMP3);
        tvAAC = (TextView) findViewById(R.id.tvAAC);
        tvM4A = (TextView) findViewById(R.id.tvM4A);
        tvFLAC = (TextView) findViewById(R.id.tvFLAC);
        tvWMA = (TextView) findViewById(R.id.tvWMA);
        tvWAV = (TextView) findViewById(R.id.tvWAV);
        tvCancel1 = (TextView) findViewById(R.id.tvCancel);
        // All seven buttons go to this fragment's onClick, which tells them apart by view id.
        tvMP3.setOnClickListener(this);
        tvAAC.setOnClickListener(this);
        tvM4A.setOnClickListener(this);
        tvFLAC.setOnClickListener(this);
        tvWMA.setOnClickListener(this);
        tvWAV.setOnClickListener(this);
        tvCancel1.setOnClickListener(this);
    }

    //更多
    private void more() {
        String[] morelist;
        String[] fileMenu;
        builder = new AlertDialog.Builder(getContext());
        builder.setCustomTitle(ProgressDialogTitle(audioName));
        fileMenu = getResources().getStringArray(R.array.file_menu);
        // Set content
        final String[] menuList = fileMenu;
        // Below API 29 the full file_menu array is shown. From API 29 the first two entries are
        // dropped, and the handler below maps indices to match. For example, a four-entry menu
        // gives rename, delete, path, share on older devices but only path, share on newer ones.
        boolean isRootVersion = Build.VERSION.SDK_INT < 29;
        if (!isRootVersion) {
            morelist = new String[fileMenu.length - 2];
            for (int i = 2; i < fileMenu.length; i++) {
                morelist[i - 2] = fileMenu[i];
            }
        } else {
            morelist = null;
        }
        // The index i refers to whichever array was shown, so each branch must stay aligned with
        // the slicing above.
        builder.setItems(morelist != null ? morelist : menuList, (dialog, i) -> {
            if (isRootVersion) {
                if (i == 0) {
                    reNameDialog();
                } else if (i == 1) {
                    // Overwrites message with the confirmation text, which deleteFiles then shows
                    // as the dialog body.
                    message = getString(R.string.whether_delete_file);
                    deleteFiles(audioName);
                } else if (i == 2) {
                    // message still holds the local path set in onItemClick, so queryFilePath
                    // shows that path under this title.
                    audioName = getString(R.string.file_path);
                    queryFilePath();
                } else if (i == 3) {
                    ShareUtils.onShare(getContext(), path);
                }
            } else {
                if (i == 0) {
                    audioName = getString(R.string.file_path);
                    queryFilePath();
                } else {
                    ShareUtils.onShare(getContext(), path);
                }
            }
        });
        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 查看文件所处路径
     */
    private void queryFilePath() {
        // Shows message, the tapped item's local path when reached from more(), under a title
        // built from audioName.
        builder = new AlertDialog.Builder(getContext());
        builder.setCustomTitle(ProgressDialogTitle(audioName));
        builder.setMessage(message);
        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    private String path;

    /**
     * 删除文件
     *
     * @param videoName 文件的名字
     */
    private void deleteFiles(String videoName) {
        // The parameter only supplies the title. The file deleted is always cropAudio's URL, and
        // the list is refreshed only when FileUtils.deleteFile returns true.
        builder = new AlertDialog.Builder(getContext());
        builder.setCustomTitle(ProgressDialogTitle(videoName));
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.sure), (dialog, which) -> {
            if (FileUtils.deleteFile(getContext(), cropAudio.getUrl())) {
                update();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
        });

        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    //重命名
    private void reNameDialog() {
        message = getString(R.string.mine_rename);
        // A local builder that shadows the field, so this dialog leaves the shared builder
        // untouched.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_custom_alertdialog, null);
        TextView tvTips = (TextView) view.findViewById(R.id.tvTips);
        tvTips.setText(message);
        TextView cancelView = (TextView) view.findViewById(R.id.choosepage_cancel);
        TextView sureView = (TextView) view.findViewById(R.id.choosepage_sure);
        EditText editText = (EditText) view.findViewById(R.id.choosepage_edittext);
        // Pre-filled with the name without its extension; the extension kept in formats is passed
        // separately to renameFile.
        editText.setText(name);
        setEditTextInhibitInputSpeChat(editText);
        builder.setView(view);
        final Dialog dialog = builder.create();
        // AlertDialog sets FLAG_ALT_FOCUSABLE_IM by default when it first has no focusable view,
        // and that would stop the soft keyboard from opening for the EditText; clearing the flag
        // allows it.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        cancelView.setOnClickListener(v -> {
            dialog.dismiss();
        });
        sureView.setOnClickListener(v -> {
            String sequences = editText.getText().toString();
            // Only an empty field is rejected here, because the input filter has already blocked
            // typed spaces.
            if (sequences.equals("")) {
                Toast.makeText(getContext(), getString(R.string.name_is_null), Toast.LENGTH_SHORT).show();
            } else {
                // The list refreshes and the dialog closes straight after renameFile, whatever
                // that call achieved.
                FileUtils.renameFile(getContext(), cropAudio.getUrl(), sequences, formats);
                update();
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    //限制输入空格
    private void setEditTextInhibitInputSpeChat(EditText editText) {
        // Returning "" drops a change whose source equals " "; returning null accepts the change
        // unaltered. setFilters replaces any filters the EditText already had.
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            if (source.equals(" ")) {
                return "";
            }
            return null;
        };
        editText.setFilters(new InputFilter[]{filter});
    }

    /**
     * Builds the conversion progress dialog from the titleName and messgeName fields, which
     * onClick sets just before the conversion starts; the title view is also kept in the title
     * field.
     */
    private ProgressDialog createDialog(String format) {
        title = ProgressDialogTitle(titleName);
        ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCustomTitle(title);
        dialog.setTitle("");
        dialog.setMessage(messgeName);
        return dialog;
    }

    private int exportProgress = 0;

    //转换
    private void transformation() {
        // The output file is named from audioName, set to something like "audio_mp3" in onClick,
        // plus the chosen format.
        String outPath = FileUtils.getTempFileNameForSdcard(audioName, format);
        AudioConfig config = new AudioConfig();
        config.setAudioEncodingParameters(2, 44100, 128000);
        ProgressDialog dialog = createDialog(format);
        VirtualAudio audio = new VirtualAudio(getContext());
        try {
            // If the source cannot be added, the stack trace is printed and the export is still
            // started.
            audio.addMusic(cropAudio.getUrl());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        // The dialog cannot be dismissed by back or by an outside touch, so this button, which
        // calls cancelExport, is the only way out before the export finishes.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                (dialog1, which) -> audio.cancelExport());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Only a starting maximum; onExporting replaces it with the max the exporter reports.
        dialog.setMax(1000);
        dialog.show();

        audio.export(getContext(), outPath, config, new ExportListener() {
            @Override
            public void onExportStart() {
                exportProgress = 0;
            }

            @Override
            public boolean onExporting(int progress, int max) {
                // Remembers whether any progress arrived; onExportEnd uses this to decide whether
                // a failure gets a toast.
                exportProgress = progress;
                dialog.setMax(max);
                dialog.setProgress(progress);
                return true;
            }

            @Override
            public void onExportEnd(int result, int taskId, String outFileLocalPath) {
                if (dialog != null)
                    dialog.dismiss();

                // On success the new file is added to the media album and the list reloads. On
                // failure the partial output at outPath is deleted, and the toast appears only
                // when no progress was ever reported, so a failure or cancel partway through stays
                // silent.
                if (result >= BaseVirtual.RESULT_SUCCESS) {
                    MusicHelper.insertToAlbum(getContext(), outPath);
                    refreshAudioList();
                } else {
                    // error
                    if (exportProgress == 0) {
                        onToast(titleName + " failed");
                    }
                    com.alvaza.base.lib.utils.FileUtils.deleteAll(outPath);
                }

            }
        });

    }

    /**
     * 刷新列表
     */
    private void refreshAudioList() {
        update();
    }

    private View.OnClickListener itemOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup closes first, so it is gone whether or not the action behind the ad goes
            // ahead.
            mMyAudioPopupWindow.dismiss();
            int viewId = v.getId();
            if (viewId == R.id.ivCrop) {//裁剪
                // Each popup action runs through watchAd. The request codes 801, 802 and 804 all
                // lead to the same refresh in onActivityResult.
                watchAd(() -> {
                    Intent intent = new Intent(getContext(), CropActivity.class);
                    intent.putExtra("CROP", cropAudio);
                    startActivityForResult(intent, 801);
                });
            } else if (viewId == R.id.ivAdd) {//合并
                watchAd(() -> {
                    Intent intent2 = new Intent(getContext(), AudioPickerActivity.class);
                    intent2.putExtra("AUDIO", 8002);
                    intent2.putExtra("MERGE", cropAudio);
                    startActivityForResult(intent2, 802);
                });
            } else if (viewId == R.id.ivMix) {//混音
                watchAd(() -> {
                    Intent intent = new Intent(getContext(), AudioPickerActivity.class);
                    intent.putExtra("MIXING", cropAudio);
                    intent.putExtra("AUDIO", 8004);
                    startActivityForResult(intent, 804);
                });
            } else if (viewId == R.id.ivZhuanHuan) {//格式转换
                // Works as a toggle: a hidden panel slides open to the measured height, and a
                // visible one closes.
                if (llConversionFormat.getVisibility() == View.GONE) {
                    mAnimationUtil.show(llConversionFormat, height);
                } else {
                    mAnimationUtil.dismiss(llConversionFormat, height);
                }
            }
        }
    };

    private void initPopVindow() {
        editView = findViewById(R.id.editView);
        // The popup is created once and reused; editView is the anchor it is later shown against.
        if (mMyAudioPopupWindow == null) {
            mMyAudioPopupWindow = new MyAudioPopupWindow(getActivity(), itemOnClick);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads only for RESULT_OK with a non-null Intent, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            update();

        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: initView needs the inflated root and a list for the adapter,
        // initPopVindow needs editView in the root, and intData fills mAudioList at the end.
        mRoot = inflater.inflate(R.layout.activity_my_audio, container, false);
        mAudioList = new ArrayList<>();
        initTitle();
        initView();
        initPopVindow();
        intData();
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With mRoot null, update() returns at once, so a late export callback or activity result
        // after the view is destroyed does not touch the adapter.
        mRoot = null;
    }

    @Override
    public void onItemClick(View view, int position) {
        int viewId = view.getId();
        // The position indexes mAudioList, so this list must stay the one the adapter is showing.
        cropAudio = mAudioList.get(position);
        message = cropAudio.getUrl();
        path = cropAudio.getUrl();
        if (viewId == R.id.rl_audio) {
            Intent intent = new Intent(getContext(), AuditionActivity.class);
            intent.putExtra("AUDIO", 809);
            intent.putExtra("MYAUDIO", cropAudio);
            startActivityForResult(intent, 669);
        } else {
            audioName = cropAudio.getDisplay_name();
            // index <= 0 rejects names with no dot (-1) and names that start with one (0).
            // "song.mp3" gives index 4, name "song" and formats ".mp3"; ".mp3" gives 0 and a
            // toast.
            int index = audioName.lastIndexOf(".");
            if (index <= 0) {
                onToast(getString(R.string.file_name_exception));
                return;
            }
            name = audioName.substring(0, index);
            formats = audioName.substring(index,audioName.length());

            if (viewId == R.id.ivMore) {
                // For the menu, message becomes the local path shown by the path dialog, replacing
                // the URL set above.
                message = cropAudio.getLocalPath();
                more();
            } else if (viewId == R.id.ivEdit) {
                mMyAudioPopupWindow.showPopupWindow(editView);
                mMyAudioPopupWindow.onEdit();
            }
        }
    }

    /**
     * 转码
     */
    private void onTransformation() {
        // The format panel closes before the ad and the conversion begin.
        hiddenFormat();
        watchAd(() -> transformation());
    }

    /**
     * 查询本地音频
     */
    private void intData() {
        // A fresh list every time; without a context or with permissions missing it stays empty.
        mAudioList = new ArrayList<>();
        if (getContext() == null) {
            return;
        }
        if (!new PermissionHelper(getActivity()).isAllRequestedPermissionGranted()) {
            return;
        }
        FileSortHelper sortHelper = new FileSortHelper();
        sortHelper.setSortMethog(FileSortHelper.SortMethod.date);
        String path = FileUtils.getAudioPath();
        List<Audio> audios = AudioUtils.getAllSongs(getContext(), sortHelper);
        for (int i = 0; i < audios.size(); i++) {
            Audio audio = audios.get(i);
            // Skips items without a local path and those outside the app's audio folder; the date
            // order from the sort helper is kept.
            if (!TextUtils.isEmpty(audio.getLocalPath()) && audio.getLocalPath().startsWith(path)) {
                mAudioList.add(audio);
            }
        }
    }

    private void update() {
        // Does nothing before the view exists or after it is destroyed.
        if (mRoot == null || mAdapter == null) {
            return;
        }
        intData();
        mAdapter.update(mAudioList);
    }

    /**
     * 隐藏转换格式布局
     */
    private void hiddenFormat() {
        mAnimationUtil.dismiss(llConversionFormat, height);
    }

    /**
     * 选择转换格式
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Each format button sets the dialog title, the output format, the progress message (built
        // from the tapped file's base name) and the output base name, then starts the conversion.
        if (viewId == R.id.tvMP3) {
            titleName = getString(R.string.type_mp3);
            format = "mp3";
            messgeName = name + getString(R.string.change_mp3);
            audioName = "audio_mp3";
            onTransformation();
        } else if (viewId == R.id.tvAAC) {
            titleName = getString(R.string.type_aac);
            messgeName = name + getString(R.string.change_aac);
            format = "aac";
            audioName = "audio_aac";
            onTransformation();
        } else if (viewId == R.id.tvM4A) {
            titleName = getString(R.string.type_m4a);
            messgeName = name + getString(R.string.change_m4a);
            format = "m4a";
            audioName = "audio_m4a";
            onTransformation();
        } else if (viewId == R.id.tvFLAC) {
            titleName = getString(R.string.type_flac);
            messgeName = name + getString(R.string.change_flac);
            format = "flac";
            audioName = "audio_flac";
            onTransformation();
        } else if (viewId == R.id.tvWMA) {
            titleName = getString(R.string.type_wma);
            messgeName = name + getString(R.string.change_wma);
            format = "wma";
            audioName = "audio_wma";
            onTransformation();
        } else if (viewId == R.id.tvWAV) {
            titleName = getString(R.string.type_wav);
            messgeName = name + getString(R.string.change_wav);
            format = "wav";
            audioName = "audio_wav";
            onTransformation();
        } else if (viewId == R.id.tvCancel) {
            hiddenFormat();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On return to the screen the list reloads only when the adapter is empty.
        if (mAdapter != null && mAdapter.getItemCount() == 0) {
            update();
        }
    }

    /**
     * Builds a centred 18sp black title with 10-pixel padding, used by every dialog on this
     * screen.
     */
    private TextView ProgressDialogTitle(String audioName) {
        TextView textView = new TextView(getContext());
        textView.setText(audioName);
        textView.setPadding(10, 10, 10, 10);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.md_black_color_code));
        textView.setTextSize(18);
        return textView;
    }
}
