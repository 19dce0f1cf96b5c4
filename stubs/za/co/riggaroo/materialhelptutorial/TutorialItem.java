/*
 * Stand-in for TutorialItem of the material help tutorial library, which no registry here serves:
 * one page of the tutorial (title, subtitle, background colour, foreground and background image),
 * handed to MaterialTutorialActivity in an Intent.
 */
package za.co.riggaroo.materialhelptutorial;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries one tutorial page's two texts, colour and three-int resources through a Parcel;
 * createFromParcel must read the fields in the exact order writeToParcel writes them.
 */
public class TutorialItem implements Parcelable {

    public final String title, subTitle;
    public final int backgroundColor, foregroundImageRes, backgroundImageRes;

    public TutorialItem(String title, String subTitle, int backgroundColor, int foregroundImageRes,
                        int backgroundImageRes) {
        this.title = title;
        this.subTitle = subTitle;
        this.backgroundColor = backgroundColor;
        this.foregroundImageRes = foregroundImageRes;
        this.backgroundImageRes = backgroundImageRes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeInt(backgroundColor);
        dest.writeInt(foregroundImageRes);
        dest.writeInt(backgroundImageRes);
    }

    public static final Creator<TutorialItem> CREATOR = new Creator<TutorialItem>() {
        @Override
        public TutorialItem createFromParcel(Parcel in) {
            return new TutorialItem(in.readString(), in.readString(), in.readInt(), in.readInt(),
                    in.readInt());
        }

        @Override
        public TutorialItem[] newArray(int size) {
            return new TutorialItem[size];
        }
    };
}
