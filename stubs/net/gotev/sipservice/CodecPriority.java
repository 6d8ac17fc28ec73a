package net.gotev.sipservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the SIP service's CodecPriority (the SIP stack is native telephony code): one codec
 * of the stack, by its id "NAME/clock rate/channels", and its priority (0 disables it).
 */
public class CodecPriority implements Parcelable {

    public static final int PRIORITY_MAX = 254;
    public static final int PRIORITY_DISABLED = 0;

    private final String mCodecId;
    private int mPriority;

    CodecPriority(String codecId, int priority) {
        mCodecId = codecId;
        mPriority = priority;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    /**
     * The codec's common name and clock rate, e.g. "G.711u 8 kHz" for "PCMU/8000/1".
     */
    public String getCodecName() {
        String[] parts = mCodecId.split("/");
        String name = parts[0];
        if ("PCMU".equalsIgnoreCase(name)) {
            name = "G.711u";
        } else if ("PCMA".equalsIgnoreCase(name)) {
            name = "G.711a";
        } else if ("G722".equalsIgnoreCase(name)) {
            name = "G.722";
        }
        return parts.length > 1 ? name + " " + Integer.parseInt(parts[1]) / 1000 + " kHz" : name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCodecId);
        dest.writeInt(mPriority);
    }

    public static final Creator<CodecPriority> CREATOR = new Creator<CodecPriority>() {
        @Override
        public CodecPriority createFromParcel(Parcel source) {
            return new CodecPriority(source.readString(), source.readInt());
        }

        @Override
        public CodecPriority[] newArray(int size) {
            return new CodecPriority[size];
        }
    };
}
