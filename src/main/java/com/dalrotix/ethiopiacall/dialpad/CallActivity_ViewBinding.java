/*
 * Binds CallActivity's view fields to views in its layout and clears them again on unbind. The
 * one-argument constructor searches the window's decor view, and the two-argument one takes any
 * root view. Each lookup is required, so a missing id or a view of the wrong type makes the
 * constructor throw instead of leaving a field null.
 */
package com.dalrotix.ethiopiacall.dialpad;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalrotix.g4max.R;
import com.skyfishjy.library.RippleBackground;

import de.hdodenhof.circleimageview.CircleImageView;

public class CallActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; after that it is null, which marks the binding as cleared.
   */
  private CallActivity target;

  @UiThread
  public CallActivity_ViewBinding(CallActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CallActivity_ViewBinding(CallActivity target, View source) {
    this.target = target;

    target.calleName = Utils.findRequiredViewAsType(source, R.id.callview_callerName, "field 'calleName'", TextView.class);
    target.callStatusView = Utils.findRequiredViewAsType(source, R.id.callview_callDuration, "field 'callStatusView'", TextView.class);
    target.calle_photo = Utils.findRequiredViewAsType(source, R.id.icon, "field 'calle_photo'", CircleImageView.class);
    target.declineBtn = Utils.findRequiredViewAsType(source, R.id.callview_hangup_button, "field 'declineBtn'", ImageButton.class);
    target.loudspeaker = Utils.findRequiredViewAsType(source, R.id.call_loudSpeaker_button, "field 'loudspeaker'", Button.class);
    target.muteButton = Utils.findRequiredViewAsType(source, R.id.call_mute_button, "field 'muteButton'", Button.class);
    target.dtmfButton = Utils.findRequiredViewAsType(source, R.id.call_dtmf_button, "field 'dtmfButton'", Button.class);
    target.containerAccept = Utils.findRequiredViewAsType(source, R.id.container_accept, "field 'containerAccept'", ConstrainedDragAndDropView.class);
    // imageAccept is declared as a plain View, so no type check is made for it.
    target.imageAccept = Utils.findRequiredView(source, R.id.image_accept, "field 'imageAccept'");
    target.rippleBackground = Utils.findRequiredViewAsType(source, R.id.content, "field 'rippleBackground'", RippleBackground.class);
    target.containerCallControl = Utils.findRequiredViewAsType(source, R.id.container_call_control, "field 'containerCallControl'", LinearLayout.class);
    target.callHoldButton = Utils.findRequiredViewAsType(source, R.id.call_hold_button, "field 'callHoldButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CallActivity target = this.target;
    // A second unbind throws because the first one set target to null. After the fields below are
    // cleared, any later use of them in the activity sees null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.calleName = null;
    target.callStatusView = null;
    target.calle_photo = null;
    target.declineBtn = null;
    target.loudspeaker = null;
    target.muteButton = null;
    target.dtmfButton = null;
    target.containerAccept = null;
    target.imageAccept = null;
    target.rippleBackground = null;
    target.containerCallControl = null;
    target.callHoldButton = null;
  }
}
