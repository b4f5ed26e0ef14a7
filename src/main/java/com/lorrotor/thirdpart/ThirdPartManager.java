/*
 * Keeps one module object per ThirdPart constant, created by reflection when getInstance is first
 * called. Each module is kept only if its isSupport returns true, and it sits in the array slot
 * matching its constant's ordinal, so unsupported or failed constants leave a null slot.
 * Lifecycle, binding and attach calls go to every non-null module in enum declaration order. login
 * and isSupport look up one slot by ordinal, while purchaseItem and getItemPrice go to the first
 * non-null slot whose constant has supportPayment set. submitExtendData and moveGameToBack reach
 * only the first non-null module, and moveGameToBack exits the process when there is none.
 */
package com.lorrotor.thirdpart;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

public class ThirdPartManager {

    /**
     * Created on the first getInstance call and then held in this static field for the life of the
     * process.
     */
    private static ThirdPartManager instance;

    /**
     * The first call runs the constructor, and with it every module's constructor and isSupport
     * check, on the calling thread.
     */
    public static ThirdPartManager getInstance() {
        if (instance == null)
            instance = new ThirdPartManager();
        return instance;
    }

    /**
     * Same length and order as ThirdPart.values(), so thirdPartList[i] belongs to thirdParts[i]; a
     * slot is null when its class couldn't be created or reported itself unsupported.
     */
    private IThirdPart[] thirdPartList;

    private ThirdPartManager() {
        ThirdPart[] thirdParts = ThirdPart.values();
        thirdPartList = new IThirdPart[thirdParts.length];

        //init各个个三方模块
        for (int i = 0; i < thirdParts.length; i++) {
            ThirdPart thirdPart = thirdParts[i];
            try {
                // Needs an accessible no-arg constructor; any Exception here, including one thrown
                // from isSupport, is caught and leaves the slot null, so one broken module doesn't
                // stop the rest from loading.
                IThirdPart partManager = thirdPart.managerClass.newInstance();
                // When isSupport returns false the slot keeps its default null, which every later
                // loop treats as absent.
                if (partManager.isSupport()) {
                    Log.d("tttt","ThirdPartManager " + thirdPart + " OK " + thirdPart.supportPayment);
                    thirdPartList[i] = partManager;
                }
            } catch (Exception e) {
                thirdPartList[i] = null;
            }
        }
    }

    /**
     * Application生命周期管理
     */
    public void applicationInit(Application application) {
        // There is no try/catch around the forwarded call: an exception from one module propagates
        // to the caller and the modules after it in the array are not called.
        for (IThirdPart thirdPart : thirdPartList) {
            if (thirdPart != null) {
                thirdPart.applicationInit(application);
            }
        }
    }

    /**
     * ThirdPart的主要初始化
     */
    public void init(Activity activity) {
        for (IThirdPart thirdPart : thirdPartList) {
            if (thirdPart != null) {
                thirdPart.init(activity);
            }
        }
    }

    /**
     * 以下都是Activity的生命周期管理
     */
    public void activityCreate(Activity activity) {
        for (IThirdPart thirdPart : thirdPartList) {
            if (thirdPart != null) {
                thirdPart.activityCreate(activity);
            }
        }
    }

    public void activityResume(Activity activity) {
        for (IThirdPart thirdPart : thirdPartList) {
            if (thirdPart != null) {
                thirdPart.activityResume(activity);
            }
        }
    }

    public void activityPause(Activity activity) {
        for (IThirdPart thirdPart : thirdPartList) {
            if (thirdPart != null) {
                thirdPart.activityPause(activity);
            }
        }
    }

    public void activityStart(Activity activity) {
        for (IThirdPart thirdPart : thirdPartList) {
            if (thirdPart != null) {
                thirdPart.activityStart(activity);
            }
        }
    }

    public void activityStop(Activity activity) {
        for (IThirdPart thirdPart : thirdPartList) {
            if (thirdPart != null) {
                thirdPart.activityStop(activity);
            }
        }
    }

    public void activityDestroy(Activity activity) {
        for (IThirdPart thirdPart : thirdPartList) {
            if (thirdPart != null) {
                thirdPart.activityDestroy(activity);
            }
        }
    }


    public void activityNewIntent(Activity activity, Intent intent) {
        for (IThirdPart thirdPart : thirdPartList) {
            if (thirdPart != null) {
                thirdPart.activityNewIntent(activity, intent);
            }
        }
    }

    public void activityRestart(Activity activity) {
        for (IThirdPart thirdPart : thirdPartList) {
            if (thirdPart != null) {
                thirdPart.activityRestart(activity);
            }
        }
    }

    public void activityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (IThirdPart thirdPart : thirdPartList) {
            if (thirdPart != null) {
                thirdPart.activityResult(activity, requestCode, resultCode, data);
            }
        }
    }

    public void autoBind() {
        for (IThirdPart thirdPart : thirdPartList) {
            if (thirdPart != null) {
                thirdPart.autoBind();
            }
        }
    }

    /**
     * 用户主动登陆
     *
     * @param thirdPart 哪个平台／或类型
     */
    public void login(ThirdPart thirdPart) {
        // Indexing by ordinal works because the array was filled in values() order; a null slot
        // makes the login request a silent no-op.
        IThirdPart partManager = thirdPartList[thirdPart.ordinal()];
        if (partManager == null)
            return;
        partManager.login();
    }

    /**
     * 主动购买，交给第一个支持支付的三方模块
     *
     * @param productId  商品Id
     * @param thirdOrder 第三方订单Id
     * @param orderType  订单类型
     * @param returnUrl  回调链接
     * @param uid        用户Id
     */
    public void purchaseItem(String productId, String thirdOrder, String orderType, String returnUrl, String uid) {
        IThirdPart thirdPart = null;
        ThirdPart[] thirdParts = ThirdPart.values();
        // Only the first supported module whose constant sets supportPayment gets the purchase. Of
        // the constants shown, only the last one (ordinal 3) sets it, so the call goes to slot 3
        // or, if that slot is null, nowhere.
        for (int i = 0; i < thirdPartList.length; i++) {
            thirdPart = thirdPartList[i];
            Log.d("tttt", "payment " + thirdParts[i].name() + "  " + thirdParts[i].supportPayment);
            if (thirdPart != null && thirdParts[i].supportPayment) {
                thirdPart.purchaseItem(productId, thirdOrder, orderType, returnUrl, uid);
                return;
            }
        }
    }

    /**
     * 获取商品的金额
     */
    public void getItemPrice(ArrayList<String> productIds) {
        IThirdPart thirdPart = null;
        ThirdPart[] thirdParts = ThirdPart.values();
        for (int i = 0; i < thirdPartList.length; i++) {
            thirdPart = thirdPartList[i];
            // Uses the same first-match search as purchaseItem, so prices and purchases always go
            // to the same module.
            if (thirdPart != null && thirdParts[i].supportPayment) {
                thirdPart.getItemPrice(productIds);
                return;
            }
        }
    }

    public boolean isSupport(ThirdPart thirdPart) {
        // Returns false for a null slot; otherwise it asks the module again instead of reusing the
        // answer it gave at construction.
        IThirdPart partManager = thirdPartList[thirdPart.ordinal()];
        if (partManager == null)
            return false;
        return partManager.isSupport();
    }

    /**
     * 针对attachBaseContext中第三方SDK的相关初始化
     */
    public void applicationAttachBaseContext(Application application, Context base) {
        for (IThirdPart thirdPart : thirdPartList) {
            if (thirdPart != null) {
                thirdPart.applicationAttachBaseContext(application, base);
            }
        }
    }

    /**
     * The break limits the call to the first non-null module in enum order; later modules never
     * receive it.
     */
    public void submitExtendData(){
        for (IThirdPart thirdPart : thirdPartList) {
            if (thirdPart != null) {
                thirdPart.OngetUserSummary();
                break;
            }
        }
    }

      public void moveGameToBack(){
        // Stays true only when every slot is null; in that case System.exit(0) ends the whole
        // process instead of handing the request to a module.
        boolean flag= true;
        for (IThirdPart thirdPart:thirdPartList){
            if (thirdPart != null) {
                Log.d("tttt", "moveGameToBack: "+thirdPart.toString());
                thirdPart.OnMoveTaskToBack();
                flag= false;
                break;
            }
        }
        if (flag) {
            Log.d("tttt", "moveGameToBack: "+thirdPartList.length);
            System.exit(0);
        }
   }

    /**
     * Declaration order fixes each constant's ordinal, which is its array index, the order of
     * forwarded calls and the order of the payment search. Reordering constants changes which
     * module receives single-target calls.
     */
    public enum ThirdPart {
        Adjust(AdjustManager.class, false, 1),
        GoogleAdwords(GoogleAdwordsManager.class, false, 2),
        GoogleAnalytics(GoogleAnalyticsManager.class, false, 3),
        GooglePlay(GooglePlayManager.class, true, 4);

        public boolean supportPayment;
        public Class<? extends IThirdPart> managerClass;
        public int index;

        ThirdPart(Class<? extends IThirdPart> managerClass, boolean supportPayment, int index) {
            this.managerClass = managerClass;
            this.supportPayment = supportPayment;
            this.index = index;
        }
    }
}
