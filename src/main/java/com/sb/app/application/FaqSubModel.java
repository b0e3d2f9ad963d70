/*
 * FAQ entry holding a question title and its answer text. It is Parcelable so fragments can pass
 * it in a Bundle.
 */
package com.sb.app.application;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

public class FaqSubModel implements Parcelable {
    private String subTitle;
    private String answer;

    /**
     * Leaves both fields null until the setters run.
     */
    public FaqSubModel() {  }

    public String getAnswer() {
        return  answer;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public FaqSubModel(String subTitle, String answer) {
        this.subTitle = subTitle;
        this.answer = answer;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "FaqSubModel{" +
                "subTitle='" + subTitle + '\'' +
                ", answer='" + answer + '\'' +
                '}';
    }

    /**
     * Parcel looks up this public static field by the name CREATOR when it rebuilds the object.
     */
    public static final Parcelable.Creator<FaqSubModel>
            CREATOR = new Parcelable.Creator<FaqSubModel>() {

        public FaqSubModel createFromParcel(Parcel in) {
            return new FaqSubModel(in);
        }

        public FaqSubModel[] newArray(int size) {
            return new FaqSubModel[size];
        }
    };

    public void writeToParcel(Parcel out, int flags) {
        // subTitle is written first and answer second; the Parcel constructor must read them in
        // that order.
        out.writeString(subTitle);
        out.writeString(answer);
    }

    @SuppressLint("ParcelClassLoader")
    protected FaqSubModel(Parcel in) {
        this.subTitle = in.readString();
        this.answer = in.readString();
    }
}
