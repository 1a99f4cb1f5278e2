/* Stand-in for the cloud behind the SDK: its state (accounts, codes, homes, devices, groups, timers, shares), saved to one file. */
package com.tuya.smart.home.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.SharedUserInfoBean;
import com.tuya.smart.sdk.api.INeedLoginListener;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;
import com.tuya.smart.sdk.bean.Timer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

class Cloud implements Serializable {
    /** Verification codes go to the log under this tag: "countryCode account code". */
    static final String CODE_TAG = "StubCloudCode";
    /** Pairing settings: a file named by this system property, else the class-path resource. */
    static final String DEVICES_PROPERTY = "stubs.devices";
    static final String NOT_FOUND = "NOT_FOUND";

    static class Acct implements Serializable {
        long uid;
        String cc, account, password, nick;
    }

    static class Home implements Serializable {
        long id, owner;
        String name;
    }

    static class Grp implements Serializable {
        long id, home;
        String name;
        ArrayList<String> devs;
    }

    static class Share implements Serializable {
        long from, to, home;
        ArrayList<String> devs = new ArrayList<>();
    }

    long next = 1000, me;
    ArrayList<Acct> users = new ArrayList<>();
    HashMap<String, String> codes = new HashMap<>();
    HashMap<String, Long> sent = new HashMap<>();
    ArrayList<Home> homes = new ArrayList<>();
    LinkedHashMap<String, StubDevice> devs = new LinkedHashMap<>();
    ArrayList<Grp> groups = new ArrayList<>();
    ArrayList<Share> shares = new ArrayList<>();
    LinkedHashMap<String, ArrayList<Timer>> timers = new LinkedHashMap<>();   // key: task + "|" + devId or group id

    static Cloud st;
    static Application app;
    static Handler main;
    static File file;
    static INeedLoginListener needLogin;
    static Set<TuyaHomeSdk.Device> live;   // handles with a listener, held weakly
    static HashMap<String, Long> tokens;   // pairing token -> home id
    static Runnable scan;
    static long wall, real;                // the wall clock at init and the elapsed time then
    static final Random random = new Random();
    static final Runnable tick = Cloud::tick;

    static void init(Application a) {
        app = a;
        main = new Handler(Looper.getMainLooper());
        file = new File(a.getFilesDir(), "stub-cloud.ser");
        live = Collections.newSetFromMap(new WeakHashMap<>());
        tokens = new HashMap<>();
        scan = null;
        wall = System.currentTimeMillis();
        real = SystemClock.elapsedRealtime();
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            st = (Cloud) in.readObject();
        } catch (Exception e) {
            st = new Cloud();
        }
        schedule();
    }

    /** The cloud's clock: the wall clock at init moved on by the elapsed time (which Robolectric's idleFor moves too). */
    static long now() {
        return wall + SystemClock.elapsedRealtime() - real;
    }

    static void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(st);
        } catch (IOException ignored) {
        }
    }

    static void post(Runnable r) {
        main.post(r);
    }

    static void later(Runnable r, long ms) {
        main.postDelayed(r, ms);
    }

    /** Runs r on the main thread if a user is signed in; else calls the need-login listener. */
    static void call(Runnable r) {
        post(() -> {
            if (user() != null) r.run();
            else askLogin();
        });
    }

    static void askLogin() {
        if (needLogin != null) needLogin.onNeedLogin(app);
    }

    static Acct user() {
        return acct(st.me);
    }

    static Acct acct(long uid) {
        for (Acct a : st.users) if (a.uid == uid) return a;
        return null;
    }

    static Acct find(String cc, String account) {
        for (Acct a : st.users) if (a.cc.equals(cc) && a.account.equals(account)) return a;
        return null;
    }

    /** Issues a code for kind ("sms", "reg" or "reset") and account; null, or the error code. */
    static String sendCode(String kind, String cc, String account) {
        String key = kind + "|" + cc + "|" + account;
        long now = now();
        Long last = st.sent.get(key);
        if (last != null && now - last < 60000) return "SMS_SEND_REACH_LIMIT_PER_MINUTE";
        String code = String.format("%06d", random.nextInt(1000000));
        st.codes.put(key, code);
        st.sent.put(key, now);
        save();
        Log.i(CODE_TAG, cc + " " + account + " " + code);
        return null;
    }

    /** Uses up the code if it is the one issued; null, or the error code. */
    static String useCode(String kind, String cc, String account, String code) {
        String key = kind + "|" + cc + "|" + account;
        if (code == null || !code.equals(st.codes.get(key))) return kind.equals("sms") ? "SMS_CODE_NOT_RIGHT" : "EMAIL_CODE_WRONG";
        st.codes.remove(key);
        return null;
    }

    static Home home(long id) {
        for (Home h : st.homes) if (h.id == id) return h;
        return null;
    }

    static Grp group(long id) {
        for (Grp g : st.groups) if (g.id == id) return g;
        return null;
    }

    static DeviceBean bean(StubDevice d) {
        DeviceBean b = new DeviceBean();
        b.devId = d.devId;
        b.name = d.name;
        return b;
    }

    static List<DeviceBean> beans(List<String> ids) {
        List<DeviceBean> list = new ArrayList<>();
        for (String id : ids) if (st.devs.containsKey(id)) list.add(bean(st.devs.get(id)));
        return list;
    }

    static HomeBean bean(Home h) {
        List<DeviceBean> own = new ArrayList<>(), shared = new ArrayList<>();
        List<GroupBean> groups = new ArrayList<>();
        for (StubDevice d : st.devs.values()) if (d.homeId == h.id) own.add(bean(d));
        for (Share s : st.shares) if (s.to == h.owner) shared.addAll(beans(s.devs));
        for (Grp g : st.groups) if (g.home == h.id) groups.add(new GroupBean(g.id, g.name, beans(g.devs)));
        return new HomeBean(h.id, h.name, own, shared, groups);
    }

    static SharedUserInfoBean bean(Acct a) {
        return new SharedUserInfoBean(a.uid, a.account, a.account);
    }

    /** Unbinds a device: it leaves its home, groups, shares and timers, and waits to be paired again. */
    static void drop(String devId) {
        st.devs.remove(devId);
        for (Grp g : st.groups) g.devs.remove(devId);
        for (Share s : st.shares) s.devs.remove(devId);
        st.shares.removeIf(s -> s.devs.isEmpty());
        st.timers.keySet().removeIf(k -> k.endsWith("|" + devId));
    }

    /** Deletes the signed-in account with its homes, devices, groups, timers and shares. */
    static void cancel() {
        Acct a = user();
        for (Home h : st.homes) {
            if (h.owner != a.uid) continue;
            for (StubDevice d : new ArrayList<>(st.devs.values())) if (d.homeId == h.id) drop(d.devId);
            for (Grp g : st.groups) if (g.home == h.id) st.timers.keySet().removeIf(k -> k.endsWith("|" + g.id));
            st.groups.removeIf(g -> g.home == h.id);
        }
        st.homes.removeIf(h -> h.owner == a.uid);
        st.shares.removeIf(s -> s.from == a.uid || s.to == a.uid);
        st.users.remove(a);
        st.me = 0;
        save();
    }

    /** Sends a device's report to the listener of every live handle of that device. */
    static void report(String devId, String dps) {
        for (TuyaHomeSdk.Device d : new ArrayList<>(live)) {
            if (d.devId.equals(devId) && d.listener != null) d.listener.onDpUpdate(devId, dps);
        }
    }

    /** The devices of the pairing settings file that are not bound yet, in file order. */
    static List<StubDevice> waiting() {
        List<StubDevice> list = new ArrayList<>();
        String path = System.getProperty(DEVICES_PROPERTY);
        try (BufferedReader in = new BufferedReader(path != null ? new FileReader(path)
                : new InputStreamReader(Cloud.class.getResourceAsStream("/pairing-devices.txt"), "UTF-8"))) {
            int n = 0;
            for (String line; (line = in.readLine()) != null; ) {
                if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
                StubDevice d = new StubDevice(line, n++);
                if (!st.devs.containsKey(d.devId)) list.add(d);
            }
        } catch (Exception e) {
            // no settings file: no device waits
        }
        return list;
    }

    static StubDevice waiting(String devId) {
        for (StubDevice d : waiting()) if (d.devId.equals(devId)) return d;
        return null;
    }

    static DeviceBean bind(StubDevice d, long homeId) {
        d.homeId = homeId;
        st.devs.put(d.devId, d);
        save();
        return bean(d);
    }

    /** Runs the cloud timers: one main-looper callback at the next time an enabled timer is due. */
    static void schedule() {
        main.removeCallbacks(tick);
        long now = now(), due = Long.MAX_VALUE;
        for (List<Timer> list : st.timers.values()) {
            for (Timer t : list) if (t.getStatus() == 1) due = Math.min(due, next(t, now));
        }
        if (due != Long.MAX_VALUE) main.postDelayed(tick, due - now);
    }

    /** The first local time after `after` at which the timer runs; loops "0000000" runs once on any day. */
    static long next(Timer t, long after) {
        String[] hm = t.getTime().split(":");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(after);
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        while (c.getTimeInMillis() <= after
                || t.getLoops().indexOf('1') >= 0 && t.getLoops().charAt(c.get(Calendar.DAY_OF_WEEK) - 1) != '1') {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTimeInMillis();
    }

    /** Fires the timers due within the last minute: sets data point "20" on the device or each group member. */
    static void tick() {
        long now = now();
        for (Map.Entry<String, ArrayList<Timer>> e : st.timers.entrySet()) {
            String target = e.getKey().substring(e.getKey().indexOf('|') + 1);
            for (Timer t : e.getValue()) {
                if (t.getStatus() != 1 || next(t, now - 60000) > now) continue;
                boolean on = JSON.parseObject(t.getValue()).getBooleanValue("20");
                List<String> ids = new ArrayList<>();
                if (st.devs.containsKey(target)) ids.add(target);
                for (Grp g : st.groups) if (target.equals("" + g.id)) ids.addAll(g.devs);
                for (String id : ids) {
                    StubDevice d = st.devs.get(id);
                    if (d == null || d.off) continue;
                    d.key(on ? 1 : 2);
                    report(id, "{\"20\":" + on + "}");
                }
                if (t.getLoops().indexOf('1') < 0) t.setStatus(0);
            }
        }
        save();
        schedule();
    }
}
