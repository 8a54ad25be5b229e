/*
 * Keeps the beacons logs screen in step with its view model: four LiveData values (place, floor,
 * logs button text and type) feed four text views, while the filter input and the toggle button
 * report back to the model. Changes only set bits in mDirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits under the lock and refreshes just the views
 * whose bits are set. Registrations give each LiveData a local field ID, which onFieldChange maps
 * back to its dirty bit. Listeners are attached only during a full invalidation.
 */
package com.soldelio.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldelio.R;

import androidx.databinding.adapters.TextViewBindingAdapter;

public class FragmentBeaconsLogsBindingImpl extends FragmentBeaconsLogsBinding implements com.soldelio.generated.callback.OnClickListener.Listener, com.soldelio.generated.callback.OnTextChanged.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have IDs but no binding expressions, mapped to slots 6 to 11 of the bindings
        // array; the root and the five bound views take slots 0 to 5.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.map_frame, 6);
        sViewsWithIds.put(R.id.textInputLayout, 7);
        sViewsWithIds.put(R.id.list_items, 8);
        sViewsWithIds.put(R.id.fbl_send_logs, 9);
        sViewsWithIds.put(R.id.guideline6, 10);
        sViewsWithIds.put(R.id.textView9, 11);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback2;
    private final TextViewBindingAdapter.OnTextChanged mCallback1;
    // all bindings start dirty
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentBeaconsLogsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree into a 12-slot array, placing ID-only views through
        // sViewsWithIds; the cast indices below depend on that layout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private FragmentBeaconsLogsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the number of LiveData fields tracked, matching local field IDs 0 to 3; each array
        // index must line up with the slots in sViewsWithIds and the bound-view slots.
        super(bindingComponent, root, 4
            , (android.widget.TextView) bindings[2]
            , (android.widget.Button) bindings[9]
            , (com.google.android.material.textfield.TextInputEditText) bindings[4]
            , (android.widget.Button) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) bindings[10]
            , (androidx.recyclerview.widget.RecyclerView) bindings[8]
            , (android.widget.LinearLayout) bindings[6]
            , (com.google.android.material.textfield.TextInputLayout) bindings[7]
            , (android.widget.TextView) bindings[11]
            );
        this.fblLabelBuilding.setTag(null);
        this.fblTiFilter.setTag(null);
        this.fblToggleLogs.setTag(null);
        this.fblTvFloor.setTag(null);
        this.fblTvOutdoor.setTag(null);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new com.soldelio.generated.callback.OnClickListener(this, 2);
        // The numbers 2 and 1 are source IDs passed back to the _internalCallback methods; each
        // method serves one listener, so neither method reads its ID.
        mCallback1 = new com.soldelio.generated.callback.OnTextChanged(this, 1);
        // Sets the full-refresh bit and requests a rebind, so the first executeBindings reads
        // every LiveData and attaches the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x20 alone already selects every branch in
                // executeBindings: each mask there includes it.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2 is the variable ID of vm
        if (2 == variableId) {
            setVm((com.soldelio.ui.beaconslogs.BeaconsLogsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable com.soldelio.ui.beaconslogs.BeaconsLogsViewModel Vm) {
        this.mVm = Vm;
        synchronized(this) {
            // 0x10 is in every field mask, so a new model re-reads all four LiveData values and
            // re-registers for them.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 place, 1 floor, 2 logs
        // button text, 3 type; unknown slots report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeVmPlace((androidx.lifecycle.MutableLiveData) object, fieldId);
            case 1 :
                return onChangeVmFloor((androidx.lifecycle.MutableLiveData) object, fieldId);
            case 2 :
                return onChangeVmLogsButtonText((androidx.lifecycle.MutableLiveData) object, fieldId);
            case 3 :
                return onChangeVmType((androidx.lifecycle.MutableLiveData) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVmPlace(androidx.lifecycle.MutableLiveData VmPlace, int fieldId) {
        // For LiveData, fieldId 0 means the value itself changed; returning true tells the base
        // class a rebind is needed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmFloor(androidx.lifecycle.MutableLiveData VmFloor, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmLogsButtonText(androidx.lifecycle.MutableLiveData VmLogsButtonText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmType(androidx.lifecycle.MutableLiveData VmType, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and clears the bits under the lock, so changes that arrive during this pass
            // set fresh bits for the next one instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.LiveData<com.soldelio.data.place.Place> vmPlace = null;
        java.lang.String vmPlaceName = null;
        com.soldelio.ui.beaconslogs.BeaconsLogsViewModel vm = mVm;
        androidx.lifecycle.LiveData<java.lang.String> vmLogsButtonText = null;
        androidx.lifecycle.LiveData<java.lang.String> vmFloor = null;
        java.lang.String vmLogsButtonTextGetValue = null;
        com.soldelio.data.place.Place vmPlaceGetValue = null;
        java.lang.String vmFloorGetValue = null;
        androidx.lifecycle.LiveData<java.lang.String> vmType = null;
        java.lang.String vmTypeGetValue = null;

        // 0x3f covers all six bits; each inner block reads its LiveData only when that LiveData's
        // bit, the vm bit or the full-refresh bit is set.
        if ((dirtyFlags & 0x3fL) != 0) {


            // Example: a floor change sets only 0x2. The masks 0x31, 0x34 and 0x38 miss it and
            // 0x32 matches, so only floor is read and only fblTvFloor is updated below.
            if ((dirtyFlags & 0x31L) != 0) {

                    if (vm != null) {
                        // read vm.place
                        vmPlace = vm.getPlace();
                    }
                    // Observes the place LiveData under local field ID 0, so its later changes
                    // reach onChangeVmPlace and set bit 0x1.
                    updateLiveDataRegistration(0, vmPlace);


                    if (vmPlace != null) {
                        // read vm.place.getValue()
                        vmPlaceGetValue = vmPlace.getValue();
                    }


                    // Each step checks for null, so a missing vm, LiveData or value leaves
                    // vmPlaceName null and the label gets null text.
                    if (vmPlaceGetValue != null) {
                        // read vm.place.getValue().name
                        vmPlaceName = vmPlaceGetValue.getName();
                    }
            }
            if ((dirtyFlags & 0x32L) != 0) {

                    if (vm != null) {
                        // read vm.floor
                        vmFloor = vm.getFloor();
                    }
                    updateLiveDataRegistration(1, vmFloor);


                    if (vmFloor != null) {
                        // read vm.floor.getValue()
                        vmFloorGetValue = vmFloor.getValue();
                    }
            }
            if ((dirtyFlags & 0x34L) != 0) {

                    if (vm != null) {
                        // read vm.logsButtonText
                        vmLogsButtonText = vm.getLogsButtonText();
                    }
                    updateLiveDataRegistration(2, vmLogsButtonText);


                    if (vmLogsButtonText != null) {
                        // read vm.logsButtonText.getValue()
                        vmLogsButtonTextGetValue = vmLogsButtonText.getValue();
                    }
            }
            if ((dirtyFlags & 0x38L) != 0) {

                    if (vm != null) {
                        // read vm.type
                        vmType = vm.getType();
                    }
                    updateLiveDataRegistration(3, vmType);


                    if (vmType != null) {
                        // read vm.type.getValue()
                        vmTypeGetValue = vmType.getValue();
                    }
            }
        }
        if ((dirtyFlags & 0x31L) != 0) {

            TextViewBindingAdapter.setText(this.fblLabelBuilding, vmPlaceName);
        }
        // Only a full refresh attaches the text watcher and click listener; setVm and LiveData
        // changes leave them in place.
        if ((dirtyFlags & 0x20L) != 0) {

            TextViewBindingAdapter.setTextWatcher(this.fblTiFilter, null, mCallback1, null, null);
            this.fblToggleLogs.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0x34L) != 0) {

            TextViewBindingAdapter.setText(this.fblToggleLogs, vmLogsButtonTextGetValue);
        }
        if ((dirtyFlags & 0x32L) != 0) {

            TextViewBindingAdapter.setText(this.fblTvFloor, vmFloorGetValue);
        }
        if ((dirtyFlags & 0x38L) != 0) {

            TextViewBindingAdapter.setText(this.fblTvOutdoor, vmTypeGetValue);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // vm
        com.soldelio.ui.beaconslogs.BeaconsLogsViewModel vm = mVm;
        // vm != null
        boolean vmJavaLangObjectNull = false;



        // A click that arrives before any model is set is dropped.
        vmJavaLangObjectNull = (vm) != (null);
        if (vmJavaLangObjectNull) {


            vm.handleToggleLogs();
        }
    }
    @Override
    public final void _internalCallbackOnTextChanged(int sourceId , java.lang.CharSequence callbackArg_0, int callbackArg_1, int callbackArg_2, int callbackArg_3) {
        // localize variables for thread safety
        // vm
        com.soldelio.ui.beaconslogs.BeaconsLogsViewModel vm = mVm;
        // vm != null
        boolean vmJavaLangObjectNull = false;



        vmJavaLangObjectNull = (vm) != (null);
        if (vmJavaLangObjectNull) {


            // Only the new text is forwarded; the start, before and count arguments of the change
            // are ignored.
            vm.onFilterTextChanged(callbackArg_0);
        }
    }
}
