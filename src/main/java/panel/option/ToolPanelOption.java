/*
 * A parcelable Asset that names a tool panel class and builds panel instances from it by
 * reflection. createPanel constructs the class with a StateHandler and returns the instance only
 * if the panel's license check passes. The class object itself is written to and read from the
 * Parcel as a Serializable, so a restored option builds the same panel type.
 */
package panel.option;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

import app.model.Asset;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;

public class ToolPanelOption extends Asset {

    public ToolPanelOption(String id, Class<? extends AbstractToolPanel> panelClass) {
        super(id);
        this.panelClass = panelClass;
    }

    public static final Parcelable.Creator<ToolPanelOption> CREATOR = new Parcelable.Creator<ToolPanelOption>() {

        @Override
        public ToolPanelOption createFromParcel(Parcel in) { return new ToolPanelOption(in); }

        @Override
        public ToolPanelOption[] newArray(int size) { return new ToolPanelOption[size]; }

    };

    @Override
    public Class<? extends Asset> getAssetClass() { return ToolPanelOption.class; }

    /**
     * Public and mutable; createPanel uses whatever class is set at the time of the call.
     */
    public Class<? extends AbstractToolPanel> panelClass;

    /**
     * panelClass needs a public constructor taking exactly one StateHandler, since getConstructor finds
     * only public ones. Returns null when the license refuses the panel or its class is missing at
     * runtime. Other reflection failures are rethrown unchecked.
     */
    public AbstractToolPanel createPanel(StateHandler stateHandler) {
        try {
            AbstractToolPanel abstractToolPanel = panelClass.getConstructor(StateHandler.class).newInstance(stateHandler);
            if (abstractToolPanel.allowedByLicense()) {
                return abstractToolPanel;
            } else {
                Log.e("IMGLY", "Your license do not cover this feature");
                return null;
            }
        } catch (java.lang.NoClassDefFoundError e) {
            Log.e("IMGLY", "Panel class not found, you may not have included the package", e);
            return null;
        } catch (java.lang.InstantiationException e) {
            throw new RuntimeException(e);
        } catch (java.lang.IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order must match the Parcel constructor: Asset fields first, then the class.
        super.writeToParcel(out, flags);
        out.writeSerializable(this.panelClass);
    }

    protected ToolPanelOption(Parcel in) {
        super(in);
        // The raw Class cast is unchecked, so the declared bound on panelClass is not verified
        // when the value is read back.
        this.panelClass = (Class) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
