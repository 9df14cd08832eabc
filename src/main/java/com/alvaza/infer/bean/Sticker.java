/*
 * Describes a whole sticker: version, name, its effects, the model names it needs and its
 * adjustable parameters. These are parcelled as a tree in which each Effect and Param writes
 * itself and is rebuilt through its own CREATOR. copy() reuses the same parcel path to produce an
 * independent deep copy. The caller's tag lives only in memory and is not part of the parcel.
 */
package com.alvaza.infer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Sticker implements Parcelable {
    private int version;
    private String name;
    private List<Effect> mEffectList;
    private List<String> modelNames;
    private List<Param> mParams = new ArrayList<>();


    /**
     * The read order must mirror writeToParcel. Lists written there as null come back as null
     * here.
     */
    protected Sticker(Parcel parcel) {
        version = parcel.readInt();
        name = parcel.readString();
        mEffectList = parcel.createTypedArrayList(Effect.CREATOR);
        modelNames = parcel.createStringArrayList();
        mParams = parcel.createTypedArrayList(Param.CREATOR);
    }

    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

    /**
     * Returns the stored list itself, so changes made by the caller alter this sticker.
     */
    public List<Effect> getEffectList() {
        return mEffectList;
    }

    public List<String> getModelNames() {
        return modelNames;
    }

    public String getName() {
        return name;
    }

    public List<Param> getParams() {
        return mParams;
    }

    public int getVersion() {
        return version;
    }

    public void setEffectList(List<Effect> effectList) {
        mEffectList = effectList;
    }

    public void setModelNames(List<String> modelNames) {
        this.modelNames = modelNames;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParams(List<Param> params) {
        mParams = params;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "Sticker{" +
                "version=" + version +
                ", name='" + name + '\'' +
                ", modelNames=" + modelNames +
                ", mParams=" + mParams +
                ", \nmEffectList=" + mEffectList +
                '}';
    }

    public Sticker() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(version);
        parcel.writeString(name);
        parcel.writeTypedList(mEffectList);
        parcel.writeStringList(modelNames);
        parcel.writeTypedList(mParams);
    }

    /**
     * Not written by writeToParcel, so stickers made by copy() or unparceled from a Parcel start
     * with a null tag.
     */
    private Object mTag;

    /**
     * 业务层可以自己设置绑定数据
     *
     * @param tag 绑定数据
     */
    public void setTag(Object tag) {
        this.mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    public Sticker copy() {
        Parcel parcel = Parcel.obtain();
        this.writeToParcel(parcel, 0);
        // Rewinds to the start so the constructor reads what was just written. recycle hands the
        // parcel back, so it must come after reading.
        parcel.setDataPosition(0);
        Sticker copy = new Sticker(parcel);
        parcel.recycle();
        return copy;
    }
}
