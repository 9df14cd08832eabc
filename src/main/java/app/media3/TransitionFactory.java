/*
 * Turns transition model data into engine objects and picks animation frames by playback time.
 * createTransition maps a TransitionType to a transition class and passes the reverse flag to it.
 * buildTransitionParams copies a transition's parameter map into FilterParams, sorted by each
 * value's runtime type. findFrameInfo chooses a FrameInfo from a frame list, using durations to
 * split the timeline into head, body and tail sections. The methods share no state beyond the log
 * tag.
 */
package app.media3;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.T;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.transition.TBlinkBlack;
import com.alvaza.internal.editor.transition.TBlinkWhite;
import com.alvaza.internal.editor.transition.TCustomShaderBase;
import com.alvaza.internal.editor.transition.TDown;
import com.alvaza.internal.editor.transition.TGray;
import com.alvaza.internal.editor.transition.TLeft;
import com.alvaza.internal.editor.transition.TOverlap;
import com.alvaza.internal.editor.transition.TRight;
import com.alvaza.internal.editor.transition.TUp;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.alvaza.models.caption.FrameInfo;
import com.alvaza.models.caption.TimeArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 构建一些对象
 */
public abstract class TransitionFactory {
    private static String LOG_TAG = "default.const";

    public static T createTransition(Transition tr, MGroup g1, MGroup g2, int time, boolean isReverse) {
        // Returns null for any type not listed, and for TRANSITION_GRAY when it has no gray alpha
        // path. Each created object receives isReverse.
        T ret = null;
        if (tr.getType() == TransitionType.TRANSITION_OVERLAP) {
            ret = new TOverlap(g1, g2, time);
            (((TCustomShaderBase) ret)).setReverse(isReverse);
        } else if (tr.getType() == TransitionType.TRANSITION_BLINK_BLACK) {
            ret = new TBlinkBlack(g1, g2, time);
            (((TCustomShaderBase) ret)).setReverse(isReverse);
        } else if (tr.getType() == TransitionType.TRANSITION_BLINK_WHITE) {
            ret = new TBlinkWhite(g1, g2, time);
            (((TCustomShaderBase) ret)).setReverse(isReverse);
        } else if (tr.getType() == TransitionType.TRANSITION_TO_DOWN) {
            ret = new TDown(g1, g2, time);
            (((TCustomShaderBase) ret)).setReverse(isReverse);
        } else if (tr.getType() == TransitionType.TRANSITION_TO_UP) {
            ret = new TUp(g1, g2, time);
            (((TCustomShaderBase) ret)).setReverse(isReverse);
        } else if (tr.getType() == TransitionType.TRANSITION_TO_LEFT) {
            ret = new TLeft(g1, g2, time);
            (((TLeft) ret)).setReverse(isReverse);
        } else if (tr.getType() == TransitionType.TRANSITION_TO_RIGHT) {
            ret = new TRight(g1, g2, time);
            (((TCustomShaderBase) ret)).setReverse(isReverse);
        } else if (tr.getType() == TransitionType.TRANSITION_GRAY && tr.getGrayAlphaPath() != null) {
            ret = new TGray(g1, g2, tr.getGrayAlphaPath(), time);
            (((TCustomShaderBase) ret)).setReverse(isReverse);
        }
        return ret;
    }
    public static FrameInfo findFrameInfo(int cur_time_ms, List frames, ArrayList durations, boolean looping, int total_duration) {
        FrameInfo ret = null;
        if (frames != null) {
            int size = frames.size();
            if (size > 0) {
                FrameInfo obj2 = null;
                // The frame step is the gap between the first two frame times. When there are
                // fewer than two frames, get(1) throws and the default of 100 stays.
                int right_most = 100;
                try {
                    right_most = ((FrameInfo) frames.get(1)).time - ((FrameInfo) frames.get(0)).time;
                } catch (Exception e) {
                }
                // Three durations mean head, body and tail, and two mean head and body. Any other
                // count falls back to a plain nearest-time search.
                int du_size = durations.size();
                int dif;
                if (du_size == 3) {
                    //有头，有身，有尾
                    int head_len = ((TimeArray) durations.get(0)).getDuration();

                    // In the head, only the first head_len/right_most frames are searched; a 500
                    // head with a 100 step checks indices 0 to 4. A head shorter than one step
                    // runs no iterations and returns null.
                    int head_detected_count = head_len / right_most;
                    if (cur_time_ms <= head_len) {
                        dif = Math.abs(((FrameInfo) frames.get(0)).time - cur_time_ms);
                        for (int i = 0; i < head_detected_count; i++) {
                            FrameInfo f = ((FrameInfo) frames.get(i));

                            int thisDif = Math.abs(f.time - cur_time_ms);
                            // The <= comparison lets a later frame win a tie.
                            if (thisDif <= dif) {
                                dif = thisDif;
                                obj2 = f;
                            }
                        }
                        return obj2;
                    } else {
                        TimeArray ta1 = (TimeArray) durations.get(1);
                        int tail_len;
                        if (looping) {
                            //第二段为loop部分
                            int mid_pass_time = cur_time_ms - head_len;
                            int act_mid_pass_time = mid_pass_time % ta1.getDuration();
                            int mid_pass_count = act_mid_pass_time / right_most;

                            int real_mid_pass_index = ta1.getBegin() / right_most + mid_pass_count;

                            return (FrameInfo) frames.get(real_mid_pass_index);
                        } else {
                            tail_len = ((TimeArray) durations.get(2)).getDuration();
                            // Without looping, the body formula holds only until the tail starts
                            // at total_duration minus tail length.
                            if (cur_time_ms < total_duration - tail_len) {
                                ta1 = (TimeArray) durations.get(1);
                                int mid_pass_time = cur_time_ms - head_len;
                                int act_mid_pass_time = mid_pass_time % ta1.getDuration();
                                int mid_pass_count = act_mid_pass_time / right_most;

                                int real_mid_pass_index = ta1.getBegin() / right_most + mid_pass_count;

                                return (FrameInfo) frames.get(real_mid_pass_index);
                            }
                            if (cur_time_ms <= total_duration) {
                                //末尾
                                TimeArray tail_ta = (TimeArray) durations.get(2);

                                // The tail counts back from its end: index = tail end / step - 1 -
                                // remaining / step, clamped to the list. With a total and tail end
                                // of 3000, a step of 100 and time 2850: the remaining 150 gives a
                                // count of 1, so the index is 30 - 1 - 1 = 28.
                                int remain_dur = total_duration - cur_time_ms;
                                int tail_act_pass_time = remain_dur;
                                int tail_pass_count = tail_act_pass_time / right_most;

                                int real_tail_pass_index = tail_ta.getEnd() / right_most - 1 - tail_pass_count;
                                real_tail_pass_index = Math.max(0, real_tail_pass_index);
                                real_tail_pass_index = Math.min(size - 1, real_tail_pass_index);
                                return ((FrameInfo) frames.get(real_tail_pass_index));
                            }
                        }
                    }
                    // Times past total_duration return the last frame.
                    return (FrameInfo) frames.get(size - 1);
                } else if (du_size == 2) {
                    int head_len = ((TimeArray) durations.get(0)).getDuration();

                    int head_detected_count = head_len / right_most;
                    if (cur_time_ms <= head_len) {
                        dif = Math.abs(((FrameInfo) frames.get(0)).time - cur_time_ms);
                        for (int i = 0; i < head_detected_count; i++) {
                            FrameInfo f = ((FrameInfo) frames.get(i));

                            int thisDif = Math.abs(f.time - cur_time_ms);
                            if (thisDif <= dif) {
                                dif = thisDif;
                                obj2 = f;
                            }
                        }
                        return obj2;
                    } else {
                        if (looping) {
                            //第二段为loop部分
                            TimeArray ta1 = (TimeArray) durations.get(1);
                            int mid_pass_time = cur_time_ms - head_len;
                            int act_mid_pass_time = mid_pass_time % ta1.getDuration();
                            int mid_pass_count = act_mid_pass_time / right_most;

                            int real_mid_pass_index = ta1.getBegin() / right_most + mid_pass_count;
                            // Unlike the three-section case, the body index here is clamped to the
                            // frame list's bounds.
                            real_mid_pass_index = Math.max(0, real_mid_pass_index);
                            real_mid_pass_index = Math.min(frames.size() - 1, real_mid_pass_index);
                            return (FrameInfo) frames.get(real_mid_pass_index);
                        } else {
                            TimeArray ta1 = (TimeArray) durations.get(1);
                            // At or after total_duration without looping, this branch returns
                            // nothing itself and the method returns null.
                            if (cur_time_ms < total_duration) {
                                int mid_pass_time = cur_time_ms - head_len;
                                int act_mid_pass_time = mid_pass_time % ta1.getDuration();
                                int mid_pass_count = act_mid_pass_time / right_most;

                                int real_mid_pass_index = ta1.getBegin() / right_most + mid_pass_count;
                                real_mid_pass_index = Math.max(0, real_mid_pass_index);
                                real_mid_pass_index = Math.min(frames.size() - 1, real_mid_pass_index);
                                return (FrameInfo) frames.get(real_mid_pass_index);
                            }
                        }
                    }
                } else {
                    // Linear nearest-time search over every frame, with ties going to the later
                    // frame.
                    dif = Math.abs(((FrameInfo) frames.get(0)).time - cur_time_ms);
                    for (int i = 0; i < size; i++) {
                        FrameInfo t = (FrameInfo) frames.get(i);
                        int thisDif = Math.abs(t.time - cur_time_ms);
                        if (thisDif <= dif) {
                            dif = thisDif;
                            obj2 = t;
                        }
                    }
                    ret = obj2;
                }
            }

        }
        return ret;
    }

    public static VisualM.FilterParams buildTransitionParams(Transition mTranst) {
        // Returns null when the transition is not reversed and has no parameters. Reverse sets
        // mask bit 1 before any parameters are copied.
        final HashMap<String, Object> params = mTranst.getParameter();
        VisualM.FilterParams fp =null;
        if(mTranst.isReverse()){
            fp =new VisualM.FilterParams().setMaskBit1(true);
        }
        if (params != null && params.size() > 0) {
            Set<Map.Entry<String, Object>> entrySet = params.entrySet();
            if(fp==null)
            {
                fp= new VisualM.FilterParams();
            }
            // Entries are copied in the HashMap's iteration order, and each key keeps its name in
            // FilterParams.
            for (Map.Entry<String, Object> entry : entrySet) {
                Object obj = entry.getValue();
                if(obj instanceof  Integer)
                {
                    // The toString round trip keeps the same numeric value for Integer and Float
                    // entries.
                    fp.putInt(entry.getKey(), Integer.valueOf(obj.toString()));
                }else if(obj instanceof  String)
                {
                    fp.putString(entry.getKey(),obj.toString());
                }else if(obj instanceof  Float)
                {
                    fp.putFloat(entry.getKey(),Float.valueOf(obj.toString()));
                }else if(obj instanceof Rect)
                {
                    fp.putRect(entry.getKey(),(Rect)(obj));
                }else if(obj instanceof Point)
                {
                    fp.putPoint(entry.getKey(),(Point)(obj));
                }else if(obj instanceof RectF){
                    fp.putRectF(entry.getKey(),(RectF)(obj));
                }else if(obj instanceof PointF){
                    fp.putPointF(entry.getKey(),(PointF)(obj));
                }
                else{
                    // Values of other types, including null values, are logged and skipped; the
                    // other entries are still copied.
                    Log.e(LOG_TAG,"fixTransitionParam: unknown type:"+obj);
                }
            }
        }
        return fp;
    }
}
