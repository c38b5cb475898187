/*
 * A parcelable Asset whose display text comes from an Android string resource. The constructor
 * resolves the resource once into text, and getText resolves it again whenever the id is nonzero,
 * so the string follows the current resource configuration. Both the id and the cached text travel
 * through the Parcel.
 */
package panel.option;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.Asset;
import ly.img.android.AppContext;

public class StringResourceOption extends Asset {
    private int stringResId;

    public StringResourceOption(String id, int stringResId) {
        super(id);
        this.stringResId = stringResId;
        text = AppContext.getAppResources().getString(stringResId);
    }

    public static final Parcelable.Creator<StringResourceOption> CREATOR = new Parcelable.Creator<StringResourceOption>() {
        @Override
        public StringResourceOption createFromParcel(Parcel source) { return new StringResourceOption(source); }

        @Override
        public StringResourceOption[] newArray(int size) { return new StringResourceOption[size]; }
    };

    @Override
    public Class<? extends Asset> getAssetClass() { return StringResourceOption.class; }

    public String text;

    public String getText() {
        // A zero id falls back to the stored text, such as text restored from a Parcel.
        if (stringResId != 0) {
            return AppContext.getAppResources().getString(stringResId);
        }
        return text;
    }

    /**
     * Write order after super must match the Parcel constructor: id first, then text.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(this.stringResId);
        out.writeString(this.text);
    }

    protected StringResourceOption(Parcel in) {
        super(in);
        this.stringResId = in.readInt();
        this.text = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
