/*
 * Contract for a third-party platform adapter such as GooglePlayManager. The host forwards
 * application and activity lifecycle events, plus Unity requests for sign-in, binding, purchase
 * and price lookup, through it. isSupport lets callers check availability first; GooglePlayManager
 * answers it by probing for its library class.
 */
package com.lorrotor.thirdpart;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public interface IThirdPart {
  boolean isSupport();
  void init(Activity activity);
  void applicationInit(Application app);
  void applicationAttachBaseContext(Application app, Context context);
  void activityCreate(Activity activity);
  void activityPause(Activity activity);
  void activityResume(Activity activity);
  void activityResult(Activity activity, int requestCode, int resultCode, Intent data);
  void activityStart(Activity activity);
  void activityStop(Activity activity);
  void activityRestart(Activity activity);
  void activityDestroy(Activity activity);
  void activityNewIntent(Activity activity, Intent intent);
  void OnMoveTaskToBack();
  
  void OngetUserSummary();
  void login();
  void autoBind();
  void purchaseItem(String orderID, String uid, String pmc, String serverId, String itemId);
  void getItemPrice(ArrayList<String> productIds);
}
