/* Stand-in for the cloud SDK's entry point: the managers and handles the app calls, working on the stand-in cloud (Cloud). */
package com.tuya.smart.home.sdk;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.ble.api.ITuyaBleConfigListener;
import com.tuya.smart.android.ble.api.ScanDeviceBean;
import com.tuya.smart.android.ble.api.ScanType;
import com.tuya.smart.android.ble.api.TyBleScanResponse;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.api.ITuyaHomeStatusListener;
import com.tuya.smart.home.sdk.bean.ConfigProductInfoBean;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.SharedUserInfoBean;
import com.tuya.smart.home.sdk.builder.ActivatorBuilder;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IGetTimerWithTaskCallback;
import com.tuya.smart.sdk.api.INeedLoginListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.IResultStatusCallback;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupDeviceBean;
import com.tuya.smart.sdk.bean.Timer;
import com.tuya.smart.sdk.bean.TimerTask;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class TuyaHomeSdk {
    public static void init(Application application) {
        Cloud.init(application);
    }

    public static void setOnNeedLoginListener(INeedLoginListener listener) {
        Cloud.needLogin = listener;
    }

    public static UserManager getUserInstance() {
        return new UserManager();
    }

    public static HomeManager getHomeManagerInstance() {
        return new HomeManager();
    }

    public static Home newHomeInstance(long homeId) {
        return new Home(homeId);
    }

    public static Group newGroupInstance(long groupId) {
        return new Group(groupId);
    }

    public static ITuyaDevice newDeviceInstance(String devId) {
        return new Device(devId);
    }

    public static DeviceShare getDeviceShareInstance() {
        return new DeviceShare();
    }

    public static TimerManager getTimerManagerInstance() {
        return new TimerManager();
    }

    public static ActivatorManager getActivatorInstance() {
        return new ActivatorManager();
    }

    public static BleOperator getBleOperator() {
        return new BleOperator();
    }

    public static BleManager getBleManager() {
        return new BleManager();
    }

    /** Accounts by country code and account (an email when it holds "@", else a phone number). */
    public static class UserManager {
        public User getUser() {
            Cloud.Acct a = Cloud.user();
            if (a == null) Cloud.post(Cloud::askLogin);
            return a == null ? null : new User(a.account, a.nick);
        }

        public void logout(ILogoutCallback callback) {
            Cloud.post(() -> {
                Cloud.st.me = 0;
                Cloud.save();
                callback.onSuccess();
            });
        }

        public void loginWithEmail(String countryCode, String email, String password, ILoginCallback callback) {
            login(countryCode, email, password, null, callback);
        }

        public void loginWithPhonePassword(String countryCode, String phone, String password, ILoginCallback callback) {
            login(countryCode, phone, password, null, callback);
        }

        public void loginWithPhone(String countryCode, String phone, String code, ILoginCallback callback) {
            login(countryCode, phone, null, code, callback);
        }

        private void login(String cc, String account, String password, String code, ILoginCallback callback) {
            Cloud.post(() -> {
                Cloud.Acct a = Cloud.find(cc, account);
                String error = a == null ? "USERNAME_NO_EXISTENT"
                        : code != null ? Cloud.useCode("sms", cc, account, code)
                        : a.password.equals(password) ? null : "USER_PASSWD_WRONG";
                if (error != null) {
                    // Here the error code is passed as the message as well, where the SDK passes a
                    // readable text as the second argument.
                    callback.onError(error, error);
                    return;
                }
                Cloud.st.me = a.uid;
                Cloud.save();
                callback.onSuccess(new User(a.account, a.nick));
            });
        }

        public void registerAccountWithPhone(String countryCode, String phone, String password, String code, IRegisterCallback callback) {
            register("sms", countryCode, phone, password, code, callback);
        }

        public void registerAccountWithEmail(String countryCode, String email, String password, String code, IRegisterCallback callback) {
            register("reg", countryCode, email, password, code, callback);
        }

        private void register(String kind, String cc, String account, String password, String code, IRegisterCallback callback) {
            Cloud.post(() -> {
                String error = Cloud.find(cc, account) != null ? "IS_EXISTS"
                        : password.length() < 6 ? "WEAK_PASSWORD" : Cloud.useCode(kind, cc, account, code);
                if (error != null) {
                    callback.onError(error, error);
                    return;
                }
                Cloud.Acct a = new Cloud.Acct();
                a.uid = ++Cloud.st.next;
                a.cc = cc;
                a.account = account;
                a.password = password;
                Cloud.st.users.add(a);
                Cloud.save();
                callback.onSuccess(new User(account, null));
            });
        }

        public void getValidateCode(String countryCode, String phone, IValidateCallback callback) {
            Cloud.post(() -> {
                // No SMS is sent in this stub, and the email codes below are not mailed either:
                // Cloud.sendCode writes each code to the log under StubCloudCode, whereas with the
                // SDK the cloud delivers it to the phone or mailbox.
                String error = phone.matches("\\d+") ? Cloud.sendCode("sms", countryCode, phone) : "USER_MOBILE_ILLEGAL";
                if (error != null) callback.onError(error, error);
                else callback.onSuccess();
            });
        }

        public void getRegisterEmailValidateCode(String countryCode, String email, IResultCallback callback) {
            Cloud.post(() -> {
                String error = Cloud.sendCode("reg", countryCode, email);
                if (error != null) callback.onError(error, error);
                else callback.onSuccess();
            });
        }

        public void getEmailValidateCode(String countryCode, String email, IValidateCallback callback) {
            Cloud.post(() -> {
                String error = Cloud.sendCode("reset", countryCode, email);
                if (error != null) callback.onError(error, error);
                else callback.onSuccess();
            });
        }

        public void resetPhonePassword(String countryCode, String phone, String code, String newPassword, IResetPasswordCallback callback) {
            reset("sms", countryCode, phone, code, newPassword, callback);
        }

        public void resetEmailPassword(String countryCode, String email, String code, String newPassword, IResetPasswordCallback callback) {
            reset("reset", countryCode, email, code, newPassword, callback);
        }

        private void reset(String kind, String cc, String account, String code, String password, IResetPasswordCallback callback) {
            Cloud.post(() -> {
                Cloud.Acct a = Cloud.find(cc, account);
                String error = a == null ? "USERNAME_NO_EXISTENT"
                        : a.password.equals(password) ? "USER_RESET_PWD_SAME_OLD"
                        : password.length() < 6 ? "WEAK_PASSWORD" : Cloud.useCode(kind, cc, account, code);
                if (error != null) {
                    callback.onError(error, error);
                    return;
                }
                a.password = password;
                Cloud.save();
                callback.onSuccess();
            });
        }

        public void updateNickName(String name, IResultCallback callback) {
            Cloud.call(() -> {
                Cloud.user().nick = name;
                Cloud.save();
                callback.onSuccess();
            });
        }

        public void cancelAccount(IResultCallback callback) {
            Cloud.call(() -> {
                Cloud.cancel();
                callback.onSuccess();
            });
        }
    }

    public static class HomeManager {
        public void queryHomeList(ITuyaGetHomeListCallback callback) {
            Cloud.call(() -> {
                List<HomeBean> list = new ArrayList<>();
                // Only homes the signed-in user owns are listed, because this stub has no home
                // membership; the SDK also lists homes the user has joined.
                for (Cloud.Home h : Cloud.st.homes) if (h.owner == Cloud.st.me) list.add(Cloud.bean(h));
                callback.onSuccess(list);
            });
        }

        public void createHome(String name, double lon, double lat, String geoName, List<String> rooms, ITuyaHomeResultCallback callback) {
            Cloud.call(() -> {
                // The longitude, latitude, geoName and rooms arguments are ignored here, while the
                // SDK keeps them with the new home.
                Cloud.Home h = new Cloud.Home();
                h.id = ++Cloud.st.next;
                h.owner = Cloud.st.me;
                h.name = name;
                Cloud.st.homes.add(h);
                Cloud.save();
                callback.onSuccess(Cloud.bean(h));
            });
        }
    }

    public static class Home {
        private final long id;

        Home(long id) {
            this.id = id;
        }

        public void getHomeDetail(ITuyaHomeResultCallback callback) {
            Cloud.call(() -> detail(callback));
        }

        public void getHomeLocalCache(ITuyaHomeResultCallback callback) {
            Cloud.post(() -> detail(callback));
        }

        private void detail(ITuyaHomeResultCallback callback) {
            Cloud.Home h = Cloud.home(id);
            if (h == null) callback.onError(Cloud.NOT_FOUND, "no such home");
            else callback.onSuccess(Cloud.bean(h));
        }

        /** Nothing is reported to it: the app's listener does nothing. */
        public void registerHomeStatusListener(ITuyaHomeStatusListener listener) {
        }

        public void createGroup(String productId, String name, List<String> devIds, ITuyaResultCallback<Long> callback) {
            Cloud.call(() -> {
                Cloud.Grp g = new Cloud.Grp();
                g.id = ++Cloud.st.next;
                g.home = id;
                g.name = name;
                g.devs = new ArrayList<>(devIds);
                Cloud.st.groups.add(g);
                Cloud.save();
                callback.onSuccess(g.id);
            });
        }

        public void queryDeviceListToAddGroup(long groupId, String productId, ITuyaResultCallback<List<GroupDeviceBean>> callback) {
            Cloud.call(() -> {
                List<GroupDeviceBean> list = new ArrayList<>();
                // Each entry is an empty GroupDeviceBean, and groupId and productId are ignored,
                // unlike the SDK, which fills in the device and whether it is already in the
                // group.
                for (StubDevice d : Cloud.st.devs.values()) if (d.homeId == id) list.add(new GroupDeviceBean());
                callback.onSuccess(list);
            });
        }
    }

    public static class Group {
        private final long id;

        Group(long id) {
            this.id = id;
        }

        public void dismissGroup(IResultCallback callback) {
            edit(callback, g -> {
                Cloud.st.groups.remove(g);
                Cloud.st.timers.keySet().removeIf(k -> k.endsWith("|" + id));
            });
        }

        public void updateDeviceList(List<String> devIds, IResultCallback callback) {
            edit(callback, g -> g.devs = new ArrayList<>(devIds));
        }

        public void renameGroup(String name, IResultCallback callback) {
            edit(callback, g -> g.name = name);
        }

        private void edit(IResultCallback callback, Consumer<Cloud.Grp> change) {
            Cloud.call(() -> {
                Cloud.Grp g = Cloud.group(id);
                if (g == null) {
                    callback.onError(Cloud.NOT_FOUND, "no such group");
                    return;
                }
                change.accept(g);
                Cloud.save();
                callback.onSuccess();
            });
        }
    }

    /** A handle on one device; its listener hears the device's reports while the handle lives. */
    static class Device implements ITuyaDevice {
        final String devId;
        IDevListener listener;

        Device(String devId) {
            this.devId = devId;
        }

        @Override
        public void registerDevListener(IDevListener listener) {
            // Only onDpUpdate is ever called on this listener here. A device whose pairing line
            // says off just never answers, instead of being reported offline through the
            // listener's status callbacks as the SDK does.
            this.listener = listener;
            Cloud.live.add(this);
        }

        @Override
        public void unRegisterDevListener() {
            listener = null;
        }

        @Override
        public void publishDps(String dps, IResultCallback callback) {
            edit(callback, d -> {
                // Only data point "101" reaches the simulated device. Any other data point in dps
                // is still acknowledged with success but changes nothing, whereas the SDK sends
                // every data point to the device.
                for (String frame : d.answer(JSON.parseObject(dps).getString("101"))) {
                    Cloud.report(devId, "{\"101\":\"" + frame + "\"}");
                }
            });
        }

        @Override
        public void renameDevice(String name, IResultCallback callback) {
            edit(callback, d -> d.name = name);
        }

        @Override
        public void removeDevice(IResultCallback callback) {
            edit(callback, d -> Cloud.drop(devId));
        }

        private void edit(IResultCallback callback, Consumer<StubDevice> change) {
            Cloud.call(() -> {
                StubDevice d = Cloud.st.devs.get(devId);
                if (d == null) {
                    callback.onError(Cloud.NOT_FOUND, "no such device");
                    return;
                }
                change.accept(d);
                Cloud.save();
                callback.onSuccess();
            });
        }
    }

    public static class DeviceShare {
        public void addShareWithHomeId(long homeId, String countryCode, String userAccount, List<String> devIds,
                                       ITuyaResultCallback<SharedUserInfoBean> callback) {
            Cloud.call(() -> {
                Cloud.Acct to = Cloud.find(countryCode, userAccount);
                if (to == null) {
                    callback.onError("USERNAME_NO_EXISTENT", "no such account");
                    return;
                }
                Cloud.Share share = null;
                for (Cloud.Share s : Cloud.st.shares) if (s.from == Cloud.st.me && s.to == to.uid && s.home == homeId) share = s;
                if (share == null) {
                    share = new Cloud.Share();
                    share.from = Cloud.st.me;
                    share.to = to.uid;
                    share.home = homeId;
                    Cloud.st.shares.add(share);
                }
                for (String id : devIds) if (!share.devs.contains(id)) share.devs.add(id);
                Cloud.save();
                callback.onSuccess(Cloud.bean(to));
            });
        }

        public void queryUserShareList(long homeId, ITuyaResultCallback<List<SharedUserInfoBean>> callback) {
            Cloud.call(() -> {
                List<SharedUserInfoBean> list = new ArrayList<>();
                for (Cloud.Share s : Cloud.st.shares) if (s.from == Cloud.st.me && s.home == homeId) list.add(Cloud.bean(Cloud.acct(s.to)));
                callback.onSuccess(list);
            });
        }

        public void queryShareReceivedUserList(ITuyaResultCallback<List<SharedUserInfoBean>> callback) {
            Cloud.call(() -> {
                List<SharedUserInfoBean> list = new ArrayList<>();
                for (Cloud.Share s : Cloud.st.shares) if (s.to == Cloud.st.me) list.add(Cloud.bean(Cloud.acct(s.from)));
                callback.onSuccess(list);
            });
        }

        /** The devices of the shares the signed-in user sent to that user (sent) or received from them. */
        public void queryShareDevList(long memberId, boolean sent, ITuyaResultCallback<List<DeviceBean>> callback) {
            Cloud.call(() -> {
                List<DeviceBean> list = new ArrayList<>();
                long me = Cloud.st.me;
                for (Cloud.Share s : Cloud.st.shares)
                    if (sent ? s.from == me && s.to == memberId : s.to == me && s.from == memberId) list.addAll(Cloud.beans(s.devs));
                callback.onSuccess(list);
            });
        }

        /** Ends the shares the signed-in user sent to that user. */
        public void removeUserShare(long memberId, IResultCallback callback) {
            remove(callback, s -> s.from == Cloud.st.me && s.to == memberId);
        }

        /** Ends the shares that user sent to the signed-in user. */
        public void removeReceivedUserShare(long memberId, IResultCallback callback) {
            remove(callback, s -> s.to == Cloud.st.me && s.from == memberId);
        }

        private void remove(IResultCallback callback, Predicate<Cloud.Share> which) {
            Cloud.call(() -> {
                Cloud.st.shares.removeIf(which);
                Cloud.save();
                callback.onSuccess();
            });
        }

        public void removeReceivedDevShare(String devId, IResultCallback callback) {
            Cloud.call(() -> {
                for (Cloud.Share s : Cloud.st.shares) if (s.to == Cloud.st.me) s.devs.remove(devId);
                Cloud.st.shares.removeIf(s -> s.devs.isEmpty());
                Cloud.save();
                callback.onSuccess();
            });
        }
    }

    /** Cloud timers by task name and device id or group id (as text). */
    public static class TimerManager {
        public void addTimerWithTask(String taskName, String devId, String loops, Map<String, Object> dps, String time,
                                     IResultStatusCallback callback) {
            Cloud.call(() -> {
                Cloud.st.timers.computeIfAbsent(taskName + "|" + devId, k -> new ArrayList<>())
                        .add(new Timer("" + ++Cloud.st.next, time, loops, JSON.toJSONString(dps), 1));
                Cloud.save();
                Cloud.schedule();
                callback.onSuccess();
            });
        }

        /** instruct: [{"dps":{...},"time":"HH:MM"}]. */
        public void updateTimerWithTask(String taskName, String loops, String devId, String timerId, String instruct,
                                        IResultStatusCallback callback) {
            edit(taskName, devId, timerId, callback, (it, t) -> {
                JSONObject o = JSON.parseArray(instruct).getJSONObject(0);
                it.set(new Timer(timerId, o.getString("time"), loops, o.getJSONObject("dps").toJSONString(), t.getStatus()));
            });
        }

        public void updateTimerStatusWithTask(String taskName, String devId, String timerId, boolean isOpen,
                                              IResultStatusCallback callback) {
            edit(taskName, devId, timerId, callback, (it, t) -> t.setStatus(isOpen ? 1 : 0));
        }

        public void removeTimerWithTask(String taskName, String devId, String timerId, IResultStatusCallback callback) {
            edit(taskName, devId, timerId, callback, (it, t) -> it.remove());
        }

        public void getTimerWithTask(String taskName, String devId, IGetTimerWithTaskCallback callback) {
            Cloud.call(() -> callback.onSuccess(new TimerTask(new ArrayList<>(
                    Cloud.st.timers.getOrDefault(taskName + "|" + devId, new ArrayList<>())))));
        }

        private void edit(String taskName, String devId, String timerId, IResultStatusCallback callback,
                          BiConsumer<ListIterator<Timer>, Timer> change) {
            Cloud.call(() -> {
                ListIterator<Timer> it = Cloud.st.timers.getOrDefault(taskName + "|" + devId, new ArrayList<>()).listIterator();
                while (it.hasNext()) {
                    Timer t = it.next();
                    if (!t.getTimerId().equals(timerId)) continue;
                    change.accept(it, t);
                    Cloud.save();
                    Cloud.schedule();
                    callback.onSuccess();
                    return;
                }
                callback.onError(Cloud.NOT_FOUND, "no such timer");
            });
        }
    }

    public static class ActivatorManager {
        public void getActivatorToken(long homeId, ITuyaActivatorGetToken callback) {
            Cloud.call(() -> {
                String token = Long.toHexString(Cloud.random.nextLong());
                Cloud.tokens.put(token, homeId);
                callback.onSuccess(token);
            });
        }

        public ITuyaActivator newMultiActivator(ActivatorBuilder builder) {
            return new Activator(builder);
        }

        public void getConfigProductInfo(String productId, String uuid, String mac, ITuyaDataCallback<ConfigProductInfoBean> callback) {
            Cloud.call(() -> {
                StubDevice d = Cloud.waiting(uuid);
                if (d == null) callback.onError(Cloud.NOT_FOUND, "no such device");
                else callback.onSuccess(new ConfigProductInfoBean(d.name, ""));
            });
        }
    }

    /** Wi-Fi (EZ) pairing: finds the first waiting device after 1 s and binds it to the token's home 1 s later. */
    static class Activator implements ITuyaActivator {
        private final ActivatorBuilder builder;
        private boolean stopped;

        Activator(ActivatorBuilder builder) {
            this.builder = builder;
        }

        @Override
        public void start() {
            ITuyaSmartActivatorListener listener = builder.getListener();
            Cloud.later(() -> {
                // Only the token and listener are read from the builder; the Wi-Fi name and
                // password are ignored, and no network is involved in this stub.
                Long home = Cloud.tokens.get(builder.getToken());
                List<StubDevice> waiting = Cloud.waiting();
                if (stopped) return;
                if (home == null) {
                    listener.onError("1004", "unknown token");
                    return;
                }
                // When no device waits, pairing just goes quiet and never reports a time-out,
                // unlike the SDK, whose pairing ends with an error once its time limit passes.
                if (waiting.isEmpty()) return;
                StubDevice d = waiting.get(0);
                listener.onStep("device_find", d.devId);
                Cloud.later(() -> {
                    if (stopped || Cloud.waiting(d.devId) == null) return;
                    DeviceBean bean = Cloud.bind(d, home);
                    listener.onStep("device_bind_success", bean);
                    listener.onActiveSuccess(bean);
                }, 1000);
            }, 1000);
        }

        @Override
        public void stop() {
            stopped = true;
        }
    }

    public static class BleOperator {
        /** Reports every waiting device once a second until the time is up or the scan is stopped. */
        public void startLeScan(int timeoutMs, ScanType type, TyBleScanResponse response) {
            stopLeScan();
            Cloud.scan = new Runnable() {
                int left = timeoutMs / 1000;

                @Override
                public void run() {
                    for (StubDevice d : Cloud.waiting()) response.onResult(new ScanDeviceBean(d.productId, d.devId, d.devId));
                    if (--left > 0) Cloud.later(this, 1000);
                }
            };
            Cloud.later(Cloud.scan, 1000);
        }

        public void stopLeScan() {
            if (Cloud.scan != null) Cloud.main.removeCallbacks(Cloud.scan);
            Cloud.scan = null;
        }

        /** Nothing to forget: each scan reads the waiting devices afresh. */
        public void clearLeCache() {
        }
    }

    public static class BleManager {
        /** Binds the waiting device with that uuid to the home after 2 s. */
        public void startBleConfig(long homeId, String uuid, Map<String, Object> config, ITuyaBleConfigListener listener) {
            Cloud.call(() -> Cloud.later(() -> {
                StubDevice d = Cloud.waiting(uuid);
                if (d == null) listener.onFail(Cloud.NOT_FOUND, "no such device", null);
                else listener.onSuccess(Cloud.bind(d, homeId));
            }, 2000));
        }
    }
}
