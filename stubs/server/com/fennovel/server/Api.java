// The api names of the back-end stand-in (see StandInServer), one handler each, keyed by name.
// A handler reads its positional arguments (p0, p1, ... as the app sends them), the session user
// and the store, and returns the reply's data (code 0) or a Reply; wrong input throws a Fail with
// the code and message the screens show.

package com.fennovel.server;

import com.fennovel.server.Store.Alarm;
import com.fennovel.server.Store.Fence;
import com.fennovel.server.Store.Ins;
import com.fennovel.server.Store.Msg;
import com.fennovel.server.Store.Pt;
import com.fennovel.server.Store.Share;
import com.fennovel.server.Store.User;
import com.fennovel.server.Store.Vehicle;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Answers the app's named calls against one shared Store: the constructor registers one lambda per
 * name, and call looks the name up, wraps the arguments, session user and token in a Call, and
 * turns the outcome into a Reply. A plain return value becomes code 0 with "操作成功", a returned
 * Reply passes through unchanged, and a thrown Fail becomes a Reply with its code, message and
 * data; call catches no other exception. Handlers change the Store's maps and lists in place, so
 * codes, captchas, sessions, shares and vehicle state carry over from one call to the next.
 * Vehicle access goes through veh (the vehicle exists and the user may see it), then own (owner or
 * dealer) and live (activated, not expired) where settings or commands need them.
 */
final class Api {
    interface Handler {
        /**
         * Returns either the reply data or a whole Reply; a null return becomes a success reply
         * with null data.
         */
        Object run(Call c);
    }

    static final class Call {
        /**
         * Positional arguments in the order the caller sent them; read them through arg or intArg
         * rather than indexing directly.
         */
        final String[] p;
        /**
         * Session user. veh treats a null user as allowed to see any vehicle; handlers that read
         * c.user.id or its maps need a non-null user.
         */
        final User user;
        /**
         * Session token, read only by reg_Logout to end the calling session.
         */
        final String token;

        Call(String[] p, User user, String token) {
            this.p = p;
            this.user = user;
            this.token = token;
        }

        String arg(int i) {
            // An index past the end or a null entry reads as "", and every value is trimmed, so a
            // handler never sees null and a missing argument is the same as an empty one: with p =
            // {" a "}, arg(0) is "a" and arg(3) is "".
            return i < p.length && p[i] != null ? p[i].trim() : "";
        }

        int intArg(int i) {
            // A missing, empty or non-numeric argument fails with E_PARAM instead of falling back
            // to a default, so paging arguments cannot be left out.
            try {
                return Integer.parseInt(arg(i));
            } catch (NumberFormatException e) {
                throw new Fail(E_PARAM, "参数错误", null);
            }
        }
    }

    static final class Reply {
        /**
         * 0 means success; every other value is one of the E_ codes below.
         */
        final int code;
        final String msg;
        /**
         * Serialised as the reply's data; may be null.
         */
        final Object data;

        Reply(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    /**
     * Unchecked so the handler lambdas can throw it without declaring it; call turns it into a
     * Reply.
     */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        /**
         * Extra data sent with the error, e.g. the new captcha URL and error count on a failed
         * login.
         */
        final Object data;

        Fail(int code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    /**
     * Error codes sent in Reply.code; the screens tell failures apart by these values, so changing
     * one changes what the app shows.
     */
    static final int E_CODE = 10001, E_NO_USER = 10002, E_USER_EXISTS = 10003, E_PWD_DIFF = 10004, E_PARAM = 10005,
            E_PHONE_MISMATCH = 10006, E_IMAGE_CODE = 10007, E_SHARED = 10008, E_NO_API = 10404, E_WRONG_PWD = 12001,
            E_BOUND = 12001, E_NEED_IMAGE_CODE = 21002, E_NO_VEHICLE = 20001, E_EXPIRED = 20002, E_DENIED = 20003,
            E_NOT_ACTIVE = 20004, E_UNSUPPORTED = 20005;

    /** Names answered without a session (login, registration, codes, versions). */
    static final Set<String> OPEN = new HashSet<>(Arrays.asList("reg_login", "PhoneLogin", "GetPhoneLoginPwd",
            "GetloginValidCode", "register_ToSendValidCode", "register_ToSetPw", "reg_sendRegisterValidCode",
            "reg_sendEmailValidCode", "reg_checkVerifyCode", "reg_registerEmailValid", "forget_ToSendValidCode",
            "forget_ToUpdatePw", "reg_Logout", "GetAppVersionInfo", "QueryVersionList"));

    final Store st;
    /**
     * Filled once by the constructor and only read afterwards; keys are matched exactly, case
     * included, so "Query_Battery_Type" and "query_Battery_Type_Info" are separate names.
     */
    final Map<String, Handler> handlers = new HashMap<>();

    Reply call(String name, String[] args, User user, String token) {
        // Looks the name up without consulting OPEN; any session check happens before this method
        // is called.
        Handler h = handlers.get(name);
        // An unknown name is answered with E_NO_API and its name instead of an exception.
        if (h == null) return new Reply(E_NO_API, "未知接口：" + name, null);
        try {
            Object o = h.run(new Call(args, user, token));
            // A Reply returned by the handler keeps its own message (e.g. "登录成功"); anything else
            // is wrapped as data under the generic success message.
            return o instanceof Reply ? (Reply) o : new Reply(0, "操作成功", o);
        } catch (Fail f) {
            // Only Fail is translated here; a NumberFormatException or NullPointerException from a
            // handler goes back to the caller uncaught.
            return new Reply(f.code, f.getMessage(), f.data);
        }
    }

    Api(final Store st) {
        // Every handler below captures this Store, so all of them read and write the same state.
        this.st = st;

        // ---------------- user / account / session ----------------
        handlers.put("reg_login", c -> {
            // Account and password arrive encoded and are decoded with Store.dec; the password is
            // compared with the stored MD5 ignoring case. The captcha for this login is stored
            // under "login-" plus the account.
            String account = Store.dec(c.arg(0)), pwd = Store.dec(c.arg(1)), uuid = "login-" + account;
            // Counts consecutive failed logins per account; the count is cleared on success or
            // after a password reset.
            int errors = st.loginErrors.containsKey(account) ? st.loginErrors.get(account) : 0;
            // From the third failure on, the image code at p2 must match. The captcha is removed
            // whether or not it matches, so each one serves one try, and the Fail carries a
            // freshly issued one from loginCaptcha.
            if (errors >= 3) {
                String want = st.captchas.remove(uuid);
                if (want == null || !want.equals(c.arg(2))) {
                    throw new Fail(E_NEED_IMAGE_CODE, c.arg(2).isEmpty() ? "请输入图形验证码" : "图形验证码错误", loginCaptcha(account, errors));
                }
            }
            User u = st.byAccount(account);
            // An unknown account counts as a failure just like a wrong password, so both get the
            // same message.
            if (u == null || !u.pwdMd5.equalsIgnoreCase(pwd)) {
                // Example: errors 2 becomes 3, so loginCaptcha issues a captcha and reports
                // errorCount "3"; the next attempt must then send the image code.
                st.loginErrors.put(account, ++errors);
                throw new Fail(E_WRONG_PWD, "账号或密码错误", loginCaptcha(account, errors));
            }
            st.loginErrors.remove(account);
            // st.login creates the session and returns the access token sent back to the app.
            return new Reply(0, "登录成功", map("accessToken", st.login(u), "userInfo", userInfo(u)));
        });
        handlers.put("PhoneLogin", c -> {
            // The phone must be registered; the SMS code at p1 is checked and consumed by useCode,
            // so it works only once.
            User u = registered(phone(c.arg(0)));
            useCode(u.userTel, c.arg(1));
            return new Reply(0, "登录成功", map("accessToken", st.login(u), "userInfo", userInfo(u)));
        });
        handlers.put("reg_Logout", c -> {
            // Ends both the session named by p0 and the caller's own session token, so either one
            // is enough to log out.
            st.sessions.remove(c.arg(0));
            st.sessions.remove(c.token);
            return new Reply(0, "已退出登录", null);
        });
        handlers.put("GetloginValidCode", c -> {
            String account = Store.dec(c.arg(0));
            // Issues a 4-character code under the same uuid that reg_login checks; calling again
            // issues another one for that uuid.
            st.newCode(st.captchas, "login-" + account, 4);
            return map("srcImage", captchaUrl("login-" + account));
        });
        handlers.put("GetPhoneLoginPwd", c -> sms(registered(phone(c.arg(0))).userTel));
        // With fewer than four arguments this is registration: p0 is an encoded phone that must
        // not be registered yet.
        handlers.put("register_ToSendValidCode", c -> {
            if (c.p.length >= 4) { // RegisterActivity, password reset: plain phone, image code, uuid
                String phone = phone(c.arg(0));
                // imageCode takes the captcha uuid (p2) first and the typed code (p1) second, and
                // uses the captcha up even when it does not match.
                imageCode(c.arg(2), c.arg(1));
                return sms(registered(phone).userTel);
            }
            return sms(unregistered(phone(Store.dec(c.arg(0)))));
        });
        handlers.put("reg_sendRegisterValidCode", c -> {
            // Arguments are phone, image code, uuid; the phone must be free and the captcha must
            // match before an SMS code is issued.
            String phone = unregistered(phone(c.arg(0)));
            imageCode(c.arg(2), c.arg(1));
            return sms(phone);
        });
        handlers.put("forget_ToSendValidCode", c -> sms(registered(phone(c.arg(0))).userTel));
        // Both this and the next name send a code only to the phone already bound to the session
        // user; ownPhone refuses any other number.
        handlers.put("UpdatePwdSendValidcode", c -> sms(ownPhone(c, phone(c.arg(0)))));
        handlers.put("CancelToSendValidCode", c -> sms(ownPhone(c, phone(c.arg(0)))));
        handlers.put("SendEditPhoneValidationCode", c -> {
            String phone = unregistered(phone(c.arg(0)));
            // Remembers the new number per user so that UpdatePhoneByValidationCode knows which
            // phone the code went to.
            st.pendingPhone.put(c.user.id, phone);
            return sms(phone);
        });
        handlers.put("reg_sendEmailValidCode", c -> {
            String mail = c.arg(0);
            // The e-mail must have one @ and a dot after it; p1 selects the check: "register"
            // needs an unknown address, "resetpwd" a known one, any other value skips both.
            if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(E_PARAM, "邮箱格式错误", null);
            boolean known = byEmail(mail) != null;
            if ("register".equals(c.arg(1)) && known) throw new Fail(E_USER_EXISTS, "该邮箱已注册", null);
            if ("resetpwd".equals(c.arg(1)) && !known) throw new Fail(E_NO_USER, "该邮箱未注册", null);
            // E-mail codes share the codes map with SMS codes, keyed by the address instead of a
            // phone.
            st.newCode(st.codes, mail, 6);
            return new Reply(0, "验证码已发送至邮箱", null);
        });
        handlers.put("reg_checkVerifyCode", c -> {
            // Checks without consuming (checkCode, not useCode), so the same code still works
            // afterwards; here the key is p1 and the code p2.
            checkCode(c.arg(1), c.arg(2));
            return new Reply(0, "验证成功", null);
        });
        handlers.put("reg_registerEmailValid", c -> {
            // Same check with the e-mail at p0 and the code at p2.
            checkCode(c.arg(0), c.arg(2));
            return new Reply(0, "验证成功", null);
        });
        handlers.put("register_ToSetPw", c -> {
            // Arguments: phone, encoded password twice, SMS code. The phone and passwords are
            // checked before the code is consumed, so a password mistake leaves the code usable.
            String phone = unregistered(phone(c.arg(0)));
            String pwd = samePasswords(c);
            useCode(phone, c.arg(3));
            User u = new User();
            u.id = st.id();
            // The phone becomes the login name, contact number and both display names of the new
            // user.
            u.loginUser = u.userTel = u.userName = u.name = phone;
            u.pwdMd5 = pwd;
            st.users.put(u.id, u);
            return new Reply(0, "注册成功", null);
        });
        handlers.put("forget_ToUpdatePw", c -> {
            User u = registered(phone(c.arg(0)));
            String pwd = samePasswords(c);
            // Code checked only after the passwords, then consumed.
            useCode(u.userTel, c.arg(3));
            u.pwdMd5 = pwd;
            // Clears the failed-login count so the next login does not demand an image code.
            st.loginErrors.remove(u.loginUser);
            return new Reply(0, "密码修改成功", map("loginUser", u.loginUser));
        });
        handlers.put("UpdatePhoneByValidationCode", c -> {
            // The phone stored by SendEditPhoneValidationCode; the code was sent to that new
            // number.
            String phone = st.pendingPhone.get(c.user.id);
            if (phone == null) throw new Fail(E_CODE, "请先获取验证码", null);
            useCode(phone, c.arg(0));
            st.pendingPhone.remove(c.user.id);
            // Shares are addressed by phone, so shares received on the old number move to the new
            // one before userTel changes.
            for (Share s : st.shares) if (s.phone.equals(c.user.userTel)) s.phone = phone;
            // The login name follows the phone only when it was the phone; a different login name
            // is kept.
            if (c.user.loginUser.equals(c.user.userTel)) c.user.loginUser = phone;
            c.user.userTel = phone;
            return new Reply(0, "手机号修改成功", null);
        });
        handlers.put("CancelAccount", c -> {
            User u = c.user;
            // The SMS code must have been sent to the user's current phone.
            useCode(u.userTel, c.arg(0));
            st.users.remove(u.id);
            // Sessions map tokens to user ids, so this ends every session of the account at once.
            st.sessions.values().removeIf(id -> id.equals(u.id));
            for (Iterator<Share> i = st.shares.iterator(); i.hasNext(); ) {
                Share s = i.next();
                // Removes shares the user granted and shares the user received (matched by phone).
                if (s.owner.equals(u.id) || s.phone.equals(u.userTel)) i.remove();
            }
            // Owned vehicles become unbound, so YuncheBindDevice can bind them again.
            for (Vehicle v : st.vehicles.values()) if (u.id.equals(v.owner)) v.owner = null;
            return new Reply(0, "账号已注销", null);
        });
        handlers.put("GetSystemUserInfo", c -> mineInfo(c.user));
        handlers.put("EditSystemUserInfo", c -> {
            User u = c.user;
            // Two argument forms, told apart by whether p0 equals the user's own id.
            if (c.arg(0).equals(u.id)) { // id, name, phone, e-mail
                // A new phone here needs no SMS code, only an 11-digit number that is not yet
                // registered; an empty or unchanged p2 keeps the phone.
                if (!c.arg(2).isEmpty() && !c.arg(2).equals(u.userTel)) u.userTel = unregistered(phone(c.arg(2)));
                // The e-mail check only requires an @; an empty p3 clears the address.
                if (!c.arg(3).isEmpty() && !c.arg(3).contains("@")) throw new Fail(E_PARAM, "邮箱格式错误", null);
                u.email = c.arg(3);
            } else { // userName, sex, birthDay, headImage
                if (c.arg(0).isEmpty()) throw new Fail(E_PARAM, "昵称不能为空", null);
                // Sex must be exactly "0", "1" or "2".
                if (!c.arg(1).matches("[012]")) throw new Fail(E_PARAM, "性别参数错误", null);
                // Only the yyyy-MM-dd prefix is checked, so a value with a time after it passes;
                // an empty birthday is stored as empty.
                if (!c.arg(2).isEmpty() && !c.arg(2).matches("\\d{4}-\\d{2}-\\d{2}.*")) throw new Fail(E_PARAM, "生日格式错误", null);
                u.userName = u.name = c.arg(0);
                u.sex = c.arg(1);
                u.birthDay = c.arg(2);
                // An empty image keeps the current head image.
                if (!c.arg(3).isEmpty()) u.headImage = c.arg(3);
            }
            return new Reply(0, "修改成功", mineInfo(u));
        });
        // The user's id, login name and type as an encoded query string.
        handlers.put("GetDesUserInfo", c -> Store.enc("id=" + c.user.id + "&loginUser=" + c.user.loginUser + "&userType=" + c.user.userType));
        handlers.put("GetMyServiceProvider", c -> {
            // the dealer's own organisation, else the one that sold the vehicle in use (or the first one)
            Vehicle cur = st.vehicles.get(c.user.current == null ? "" : c.user.current);
            List<Vehicle> mine = st.mine(c.user);
            Store.Org o = st.orgs.get(c.user.orgId);
            // mine.get(0) is reached only when the list was checked non-empty and no vehicle is in
            // use.
            if (o == null && (cur != null || !mine.isEmpty())) o = st.orgs.get((cur != null ? cur : mine.get(0)).orgId);
            // With no organisation found, the data is null.
            return o == null ? null : map("orgName", o.orgName, "orgTel", o.orgTel);
        });
        handlers.put("GetQinNiuToken", c -> {
            // Qiniu's upload token form: access key, signature, URL-safe Base64 of the put policy (the SDK
            // reads scope and deadline); the upload itself comes to this server's form-upload endpoint
            String policy = "{\"scope\":\"yunche\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
            // Each token gets a random middle part and is recorded in uploadTokens; its deadline
            // is one hour from now, in seconds.
            String token = "standin:" + Long.toHexString(st.random.nextLong()) + ":"
                    + java.util.Base64.getUrlEncoder().encodeToString(policy.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            st.uploadTokens.add(token);
            return map("token", token, "bucketnameUrl", st.base + "upload/");
        });

        // ---------------- app info, version, push ----------------
        handlers.put("GetAppVersionInfo", c -> {
            // Compares the app's version at p0 with the seeded latest one; an equal or newer
            // version, or one compareVersions cannot read, gets "已是最新版本" with no data.
            Map<String, String> l = st.seed.latestVersion;
            if (compareVersions(c.arg(0), l.get("appVersion")) >= 0) return new Reply(0, "已是最新版本", null);
            // Description and update time come from the version list entry of that name; without
            // one both are null.
            Map<String, String> info = version(l.get("appVersion"));
            return map("appVersion", l.get("appVersion"), "updateFlag", l.get("updateFlag"), "desc", info.get("desc"),
                    "updateTime", info.get("updateTime"), "downloadAppkey", l.get("downloadAppkey"),
                    "downloadUrl", st.base + "download/" + l.get("downloadAppkey"), "fileSize", "" + StandInServer.APK.length);
        });
        handlers.put("QueryVersionList", c -> {
            List<Object> l = new ArrayList<>();
            // Walks the seeded list backwards, so its last entry comes first; paging is read from
            // p0 and p1.
            for (int i = st.seed.versions.size() - 1; i >= 0; i--) l.add(st.seed.versions.get(i));
            return page(l, c, 0);
        });
        handlers.put("QuerySaleAfterInfo", c -> st.seed.afterSale);
        // Counts distinct user ids among sessions, so a user logged in twice counts once.
        handlers.put("GetAppOnlineUserNum", c -> new HashSet<>(st.sessions.values()).size());
        handlers.put("push_haiwei", c -> {
            // Only p1 is stored as the user's push token; p0 is not read.
            c.user.pushToken = c.arg(1);
            return null;
        });

        // ---------------- vehicles ----------------
        handlers.put("GetCarDetailList", c -> {
            // Every vehicle the user may see (owned or shared), in st.mine's order, as the full
            // device map.
            List<Object> l = new ArrayList<>();
            for (Vehicle v : st.mine(c.user)) l.add(device(v, c.user));
            return c.p.length == 0 ? l : page(l, c, 0); // the whole list unless a page is asked for
        });
        handlers.put("GetSimpleCarList", c -> {
            List<Object> l = new ArrayList<>();
            for (Vehicle v : st.mine(c.user)) {
                // usageState is 1 only for the user's current vehicle.
                l.add(map("imei", v.imei, "vehicleName", v.vehicleName, "mcType", v.mcType, "status", st.status(v),
                        "usageState", v.imei.equals(c.user.current) ? 1 : 0, "shareStatus", shareStatus(v, c.user),
                        "vehicleImageUrl", v.vehicleImageUrl, "brandName", v.brandName, "vehicleKindValue", v.vehicleKindValue,
                        "plateNum", v.plateNum, "mac", v.mac, "icon", v.icon, "startupType", v.startupType,
                        "activationFlag", st.activationFlag(v), "deviceName", v.mcType, "vehicleDeviceStatus", v.lockState));
            }
            return l;
        });
        handlers.put("GetCarDetail", c -> {
            // Lookups by imei fail with E_NO_VEHICLE when unknown and E_DENIED when the user
            // cannot see the vehicle.
            Vehicle v = veh(c, 0);
            return map("imei", v.imei, "vehicleName", v.vehicleName, "driverName", v.driverName, "deviceName", v.mcType,
                    "status", st.status(v), "gpsTime", v.gpsTime, "hbTime", v.hbTime, "activationFlag", st.activationFlag(v),
                    "expireFlag", st.expireFlag(v), "speedType", "0", "speed", v.speed, "lat", v.lat, "lng", v.lng,
                    "posType", v.posType, "accFlag", "1", "acc", v.acc, "idelTiem", idle(v), "gpsNum", "9",
                    "electQuantity", v.electricity, "electricity", Integer.parseInt(v.electricity), "powerStatus", "1",
                    "mcType", v.mcType, "tripFlag", "1");
        });
        handlers.put("GetDeviceInfo", c -> {
            Vehicle v = veh(c, 0);
            // st.status gives "-1" to "2"; adding 1 indexes this table, e.g. "1" becomes index 2,
            // STATIC, and "-1" becomes NOTACTIVE.
            String[] names = {"NOTACTIVE", "OFFLINE", "STATIC", "MOVE"};
            return map("imei", v.imei, "vehicleName", v.vehicleName, "deviceName", v.mcType, "mcType", v.mcType,
                    "status", names[Integer.parseInt(st.status(v)) + 1], "statusStr", "", "idelTiem", idle(v),
                    "driverName", v.driverName, "driverPhone", v.driverPhone, "electricity", v.electricity,
                    "kilometre", range(v), "totalKm", Double.parseDouble(v.totalKm), "powerStatus", "1", "acc", v.acc,
                    "powerValue", v.powerValue, "lat", num(v.lat), "lng", num(v.lng), "address", v.locDesc,
                    "locDesc", v.locDesc, "gpsTime", v.gpsTime, "hbTime", v.hbTime, "speed", v.speed, "sim", v.sim,
                    "iccid", v.iccid, "remainderFlow", v.remainderFlow, "expiration", v.expiryDate,
                    "activationFlag", st.activationFlag(v), "expireFlag", st.expireFlag(v), "plateNum", v.plateNum,
                    "vehicleColor", v.vehicleColor, "speedType", "0");
        });
        handlers.put("GetVehicleInfoByImei", c -> {
            Vehicle v = veh(c, 0);
            // Returned as a one-element list.
            return Arrays.asList(map("imei", v.imei, "vehicleName", v.vehicleName, "vehicleImageUrl", v.vehicleImageUrl,
                    "driverName", v.driverName, "driverPhone", v.driverPhone, "driverIdCard", v.driverIdCard,
                    "vehicleKindValue", v.vehicleKindValue, "vehicleKindName", kindName(v.vehicleKindValue),
                    "buyDate", v.buyDate, "plateNum", v.plateNum, "insuranceNum", v.insuranceNum,
                    "insuranceDate", v.insuranceDate, "brandId", v.brandId, "brandName", v.brandName, "vehicleColor", v.vehicleColor));
        });
        handlers.put("QueryVehicleType", c -> {
            List<Object> l = new ArrayList<>();
            for (String[] k : st.seed.vehicleKinds) l.add(map("vehicleKindName", k[0], "vehicleKindValue", k[1]));
            return l;
        });
        handlers.put("GetBasicSettingInfo", c -> {
            Vehicle v = veh(c, 0);
            // typeName carries the full battery label (type name, voltage, capacity) rather than
            // the voltage alone.
            return map("typeName", batteryLabel(v.batteryType, v.typeName, v.capacitance), "remainderFlow", num(v.remainderFlow),
                    "vehicleSensorFlag", v.sensorValue);
        });
        handlers.put("Get_VehicleBattery_And_Kilometre", c -> {
            Vehicle v = veh(c, 0);
            // Same mapping as GetDeviceInfo except that a vehicle not activated ("-1") is reported
            // as OFFLINE.
            String[] names = {"OFFLINE", "OFFLINE", "STATIC", "MOVE"};
            return map("imei", v.imei, "electricity", v.electricity, "kilometre", range(v), "btWaitTime", "",
                    "status", names[Integer.parseInt(st.status(v)) + 1], "vehicleDeviceStatus", v.lockState,
                    "batterySetFlag", 1, "resetStatus", 0);
        });
        // A page URL for the vehicle's SIM details on this server.
        handlers.put("GetSimInfoPage", c -> map("url", st.base + "static/public/sim/index.html?imei=" + veh(c, 0).imei));
        handlers.put("GetFailureList", c -> {
            Vehicle v = veh(c, 0);
            List<Object> l = new ArrayList<>();
            // Walks failures backwards, so the newest recorded one comes first; each stores a day
            // offset and a time that Store.at turns into a timestamp.
            for (int i = v.failures.size() - 1; i >= 0; i--) {
                Map<String, Object> f = v.failures.get(i);
                l.add(map("failureCode", f.get("failureCode"), "failureName", f.get("failureName"),
                        "failureTime", Store.fmt(Store.at(((Number) f.get("day")).intValue(), (String) f.get("time")))));
            }
            // Paged by p1 and p2, since p0 is the imei.
            return map("failureList", page(l, c, 1));
        });
        handlers.put("GetSensorInstructionInfo", c -> {
            Vehicle v = veh(c, 0);
            List<Object> l = new ArrayList<>();
            for (String[] s : st.seed.sensorLevels) {
                // Only the vehicle's current level is flagged "1"; the others get "".
                l.add(map("sensorValue", s[0], "sensorName", s[1], "vehicleSensorFlag", s[0].equals(v.sensorValue) ? "1" : ""));
            }
            return l;
        });
        handlers.put("UpdateSensorFroVehicle", c -> {
            // Settings need the owner or a dealer (own) and a live vehicle; the level at p1 must
            // equal a seeded level exactly.
            Vehicle v = own(c, 0);
            live(v);
            for (String[] s : st.seed.sensorLevels) {
                if (s[0].equals(c.arg(1))) {
                    v.sensorValue = s[0];
                    return new Reply(0, "设置成功", null);
                }
            }
            throw new Fail(E_PARAM, "灵敏度参数错误", null);
        });
        handlers.put("getVehicle_StartupWay", c -> {
            Vehicle v = veh(c, 0);
            return map("startupType", v.startupType, "bluetoothStatus", v.bluetoothStatus);
        });
        handlers.put("update_VehicleStartupWay", c -> {
            Vehicle v = st.vehicles.get(c.arg(0));
            // Built before any check so that each failure below still carries the vehicle's
            // current startup type and Bluetooth state.
            Map<String, Object> data = map("imei", c.arg(0), "startupType", v == null ? "" : v.startupType,
                    "bluetoothStatus", v == null ? "0" : v.bluetoothStatus);
            try {
                v = own(c, 0);
                live(v);
            } catch (Fail f) {
                throw new Fail(f.code, f.getMessage(), data);
            }
            // Accepted startup types are "0", "1" and "2".
            if (!c.arg(1).matches("[012]")) throw new Fail(E_PARAM, "启动方式参数错误", data);
            v.startupType = c.arg(1);
            data.put("startupType", v.startupType);
            return new Reply(0, "设置成功", data);
        });
        handlers.put("BluetoothPair", c -> {
            Vehicle v = veh(c, 0);
            live(v);
            // Reads the raw stored status, so only "0" counts as offline here.
            if ("0".equals(v.status)) throw new Fail(E_UNSUPPORTED, "设备离线，无法开启蓝牙配对", null);
            // Pairing only sets the flag; the reply carries the MAC the app pairs with.
            v.bluetoothStatus = "1";
            return new Reply(0, "蓝牙配对已开启", map("mac", v.mac));
        });
        handlers.put("UpdateUsageState", c -> {
            // Any vehicle the user may see, shared ones included, can become the current one.
            c.user.current = veh(c, 0).imei;
            return new Reply(0, "切换成功", null);
        });
        handlers.put("UpdateVehicleByParam", c -> {
            Vehicle v = own(c, 0);
            // p1 names the field and p2 the value; setField accepts only the fields check knows.
            setField(v, c.arg(1), c.arg(2));
            return new Reply(0, "保存成功", null);
        });
        handlers.put("UpdateVehicleInfoV2", c -> {
            // Two argument orders. CarSettingActivityV2: imei, name, phone, id card, buy date, plate, insurance no.,
            // insurance date (both dates always given). MoreInfoActivity: imei, name, id card, buy date, insurance no.,
            // phone, insurance date, plate. A date at p4 or p7 marks the first order.
            Vehicle v = own(c, 0);
            String date = "\\d{4}年\\d{1,2}月\\d{1,2}日";
            // Example: p4 of the form yyyy年M月d日 selects the first list, so p1..p7 go to
            // driverName, driverPhone, and so on in that order.
            String[] fields = c.arg(4).matches(date) || c.arg(7).matches(date)
                    ? new String[]{"driverName", "driverPhone", "driverIdCard", "buyDate", "plateNum", "insuranceNum", "insuranceDate"}
                    : new String[]{"driverName", "driverIdCard", "buyDate", "insuranceNum", "driverPhone", "insuranceDate", "plateNum"};
            // All values are checked before any is written, so one bad value leaves the vehicle
            // unchanged.
            for (int i = 0; i < fields.length; i++) check(fields[i], c.arg(i + 1));
            for (int i = 0; i < fields.length; i++) setField(v, fields[i], c.arg(i + 1));
            return new Reply(0, "保存成功", null);
        });
        handlers.put("YuncheBindDevice", c -> {
            // Any unbound imei can be bound by the session user; no visibility check applies
            // before binding.
            Vehicle v = st.vehicles.get(c.arg(0));
            if (v == null) throw new Fail(E_NO_VEHICLE, "设备不存在，请检查IMEI", null);
            if (v.owner != null) throw new Fail(E_BOUND, "imei已绑定", null);
            String phone = phone(c.arg(1));
            // p1 is the owner's phone and p2 a name of one to five characters.
            if (c.arg(2).isEmpty() || c.arg(2).length() > 5) throw new Fail(E_PARAM, "车主姓名为1-5个字", null);
            v.owner = c.user.id;
            v.driverPhone = phone;
            v.driverName = c.arg(2);
            // The first vehicle bound becomes the user's current one; later ones leave it as it
            // is.
            if (c.user.current == null) c.user.current = v.imei;
            return new Reply(0, "绑定成功", map("imei", v.imei, "mac", v.mac, "mcType", v.mcType));
        });
        handlers.put("RemoveCart", c -> {
            Vehicle v = veh(c, 0);
            // Users who only received a share cannot unbind; they return it with RemoveShareCart.
            if (!c.user.id.equals(v.owner)) throw new Fail(E_DENIED, "只有车主可以解绑车辆", null);
            v.owner = null;
            // Unbinding ends every share of the vehicle.
            st.shares.removeIf(s -> s.imei.equals(v.imei));
            // Every user whose current vehicle this was moves to the first vehicle left in
            // st.mine, or to none.
            for (User u : st.users.values()) if (v.imei.equals(u.current)) u.current = first(st.mine(u));
            return new Reply(0, "解绑成功", null);
        });

        // ---------------- battery settings ----------------
        handlers.put("ListBatteryTypes", c -> {
            List<Object> l = new ArrayList<>();
            // One label per catalogue row, e.g. a type named "X" with voltage "48V" and capacity
            // "20" gives "X 48V20Ah".
            for (String[] b : st.seed.batteries) l.add(map("batteryType", batteryLabel(b[0], b[1], b[2])));
            return l;
        });
        handlers.put("UpdateBatteryType", c -> {
            Vehicle v = own(c, 0);
            for (String[] b : st.seed.batteries) {
                // p1 must equal a label exactly as ListBatteryTypes builds it; the catalogue's
                // range (b[3]) is stored with it.
                if (batteryLabel(b[0], b[1], b[2]).equals(c.arg(1))) {
                    setBattery(v, b, b[3]);
                    return new Reply(0, "电池类型已设置为" + c.arg(1), null);
                }
            }
            throw new Fail(E_PARAM, "电池类型不存在", null);
        });
        handlers.put("Query_Battery_Type", c -> {
            // Called only for its check that the vehicle exists and may be seen.
            veh(c, 0);
            List<Object> l = new ArrayList<>();
            for (Map.Entry<String, String> e : st.seed.batteryTypeNames.entrySet()) {
                // Ids are numbered from 1 in the map's iteration order.
                l.add(map("id", l.size() + 1, "batteryType", e.getKey(), "typeName", e.getValue()));
            }
            return l;
        });
        handlers.put("query_Battery_Type_Info", c -> {
            Vehicle v = veh(c, 0);
            // The vehicle's stored type, voltage, capacity and full range.
            return battery(v.batteryType, v.typeName, v.capacitance, v.kilometre);
        });
        handlers.put("GetDefaultBatteryTypeInfo", c -> {
            // The first catalogue row counts as the default.
            String[] b = st.seed.batteries.get(0);
            return battery(b[0], b[1], b[2], b[3]);
        });
        handlers.put("Query_Voltage_By_Type", c -> {
            veh(c, 0);
            Map<String, Object> l = new LinkedHashMap<>();
            // Keyed by voltage, so each voltage appears once, in the order of its first catalogue
            // row; capacity and range are left as 0.
            for (String[] b : batteries(c.arg(1), null, null)) l.put(b[1], battery(b[0], b[1], null, null));
            return new ArrayList<>(l.values());
        });
        handlers.put("QueryCapacitanceByTypeAndVoltage", c -> {
            veh(c, 0);
            List<Object> l = new ArrayList<>();
            // Every capacity for the type and voltage; batteries fails when there is none.
            for (String[] b : batteries(c.arg(1), c.arg(2), null)) l.add(battery(b[0], b[1], b[2], null));
            return l;
        });
        handlers.put("QueryKilometreByOtherParams", c -> {
            veh(c, 0);
            // The first row matching type, voltage and capacity gives the range.
            String[] b = batteries(c.arg(1), c.arg(2), c.arg(3)).get(0);
            return battery(b[0], b[1], b[2], b[3]);
        });
        handlers.put("Save_Battery_Type_For_Vehicle", c -> {
            Vehicle v = own(c, 0);
            String[] b = batteries(c.arg(1), c.arg(2), c.arg(3)).get(0);
            // The range at p4 must be a positive integer and replaces the catalogue's value.
            if (c.intArg(4) <= 0) throw new Fail(E_PARAM, "续航里程错误", null);
            setBattery(v, b, "" + c.intArg(4));
            return new Reply(0, "保存成功", null);
        });

        // ---------------- positions, dealer map ----------------
        handlers.put("GetLocation", c -> {
            // The imei is at p1 here, unlike the other vehicle calls.
            Vehicle v = veh(c, 1);
            List<Object> pts = new ArrayList<>();
            if (!c.arg(2).isEmpty()) {
                // Track points are added only when p2 gives a start time; they must fall after it
                // (exclusive) and up to p3, or without an end when p3 is empty.
                long from = time(c, 2), to = c.arg(3).isEmpty() ? Long.MAX_VALUE : time(c, 3);
                for (Pt p : st.points.get(v.imei)) if (p.t > from && p.t <= to) pts.add(track(p));
            }
            return map("imei", v.imei, "lat", v.lat, "lng", v.lng, "time", v.gpsTime, "lastTime", v.hbTime,
                    "direction", v.direction, "gpsSpeed", v.speed, "status", st.status(v), "speedType", "0",
                    "posType", v.posType, "gpsNum", "9", "acc", v.acc, "accFlag", "1", "idelTiem", idle(v),
                    "locDesc", v.locDesc, "addres", v.locDesc, "icon", v.icon, "plateNum", v.plateNum, "gpsPoint", pts);
        });
        handlers.put("QueryCompanyVehicleList", c -> {
            // Only dealers may call this; no organisation id is compared.
            org(c, null);
            String[] filters = {"ALL", "NOTACTIVE", "OFFLINE", "STATIC", "MOVE"};
            // Maps the filter name to a status: ALL gives -2, NOTACTIVE -1, up to MOVE 2; an
            // unknown name gives indexOf -1, so -3, and is refused.
            int want = Arrays.asList(filters).indexOf(c.arg(2)) - 2;
            if (want < -2) throw new Fail(E_PARAM, "状态参数错误", null);
            // Case-insensitive substring search over imei, driver, vehicle name and plate joined
            // together; an empty key matches every vehicle.
            String key = c.arg(3).toLowerCase(Locale.ROOT);
            List<Object> l = new ArrayList<>();
            for (Vehicle v : st.mine(c.user)) {
                int s = Integer.parseInt(st.status(v));
                if ((want == -2 || want == s) && (v.imei + v.driverName + v.vehicleName + v.plateNum).toLowerCase(Locale.ROOT).contains(key)) {
                    l.add(map("imei", v.imei, "driverName", v.driverName.isEmpty() ? v.vehicleName : v.driverName,
                            "icon", v.vehicleImageUrl, "status", s, "lat", v.lat, "lng", v.lng, "speed", v.speed,
                            "gpsTime", v.gpsTime, "tripFlag", st.expireFlag(v)));
                }
            }
            // deviceCount is the number of matches before paging; the page is taken from p0 and
            // p1.
            return map("deviceCount", l.size(), "deviceList", page(l, c, 0));
        });
        handlers.put("QueryAllDevicePoint", c -> {
            // The organisation id at p0 must be the dealer's own.
            org(c, 0);
            List<Object> l = new ArrayList<>();
            for (Vehicle v : st.mine(c.user)) l.add(point(v));
            return l;
        });
        handlers.put("QueryVehicleNumOrPoint", c -> {
            org(c, 0);
            int level = c.intArg(1);
            // Level 1 groups by city, level 2 by district and level 3 by district plus a grid
            // cell; levels 2 and 3 also need the map bounds at p2..p5.
            if (level < 1 || level > 3 || (level > 1 && c.p.length < 6)) throw new Fail(E_PARAM, "参数错误", null);
            // A TreeMap, so groups come out sorted by key.
            Map<String, List<Vehicle>> groups = new TreeMap<>();
            for (Vehicle v : st.mine(c.user)) {
                // Vehicles without a latitude are never grouped.
                if (v.lat.isEmpty() || (level > 1 && !inBounds(v, c))) continue;
                String key = level == 1 ? v.city : level == 2 ? v.district
                        : v.district + "·" + Math.round(num(v.lat) / 0.02) + "," + Math.round(num(v.lng) / 0.02);
                if (!groups.containsKey(key)) groups.put(key, new ArrayList<Vehicle>());
                groups.get(key).add(v);
            }
            List<Object> l = new ArrayList<>();
            for (Map.Entry<String, List<Vehicle>> g : groups.entrySet()) {
                double lat = 0, lng = 0;
                for (Vehicle v : g.getValue()) {
                    // Each group's point is the mean position of its vehicles.
                    lat += num(v.lat) / g.getValue().size();
                    lng += num(v.lng) / g.getValue().size();
                }
                // The cell suffix after "·" is dropped, so level-3 cells of one district share the
                // district's name.
                l.add(map("cityName", g.getKey().replaceAll("·.*", ""), "lat", six(lat), "lng", six(lng),
                        "deviceCount", g.getValue().size(), "level", level));
            }
            return l;
        });
        handlers.put("QueryVehiclePoints", c -> {
            org(c, 0);
            // Needs the bounds at p2..p5 as well as the organisation id.
            if (c.p.length < 6) throw new Fail(E_PARAM, "参数错误", null);
            List<Object> l = new ArrayList<>();
            for (Vehicle v : st.mine(c.user)) if (!v.lat.isEmpty() && inBounds(v, c)) l.add(point(v));
            return l;
        });

        // ---------------- tracks and riding statistics ----------------
        handlers.put("TrackByDate", c -> {
            Set<String> days = new java.util.TreeSet<>();
            // Distinct calendar days (the first ten characters of the formatted time), sorted by
            // the TreeSet.
            for (Pt p : st.points.get(veh(c, 0).imei)) days.add(Store.fmt(p.t).substring(0, 10));
            return new ArrayList<>(days);
        });
        handlers.put("SegmentByDay", c -> {
            Vehicle v = veh(c, 0);
            LocalDate day;
            try {
                // The day at p1 must be ISO yyyy-MM-dd.
                day = LocalDate.parse(c.arg(1));
            } catch (Exception e) {
                throw new Fail(E_PARAM, "日期格式错误", null);
            }
            long from = Store.parse(day + " 00:00:00");
            List<Object> l = new ArrayList<>();
            long time = 0;
            double distance = 0;
            // The day runs from midnight to 86,399,999 ms later, inclusive.
            for (List<Pt> s : segments(v, from, from + 86400000L - 1)) {
                Map<String, Object> seg = segment(v, s, "startAddr");
                // time is summed in ms, while each segment reports seconds.
                time += (Long) seg.get("runTimeSecond") * 1000;
                distance += (Double) seg.get("distance");
                l.add(seg);
            }
            return map("segment", l, "time", time, "distance", distance);
        });
        handlers.put("GetSegmentPageList", c -> {
            Vehicle v = veh(c, 0);
            List<Object> l = new ArrayList<>();
            // Every ride on record, with no time limit.
            for (List<Pt> s : segments(v, 0, Long.MAX_VALUE)) {
                Map<String, Object> seg = segment(v, s, "statrAddr");
                seg.put("distance", Math.round((Double) seg.get("distance")));
                // Adding at the front makes the newest ride come first; paging is read from p1 and
                // p2.
                l.add(0, seg);
            }
            return page(l, c, 1);
        });
        handlers.put("TrackByTime", c -> {
            List<Object> l = new ArrayList<>();
            // The imei at p0 and the times at p1 and p2, both ends inclusive.
            for (Pt p : window(c)) l.add(track(p));
            return l;
        });
        handlers.put("QueryTrackDetailPage", c -> {
            List<Object> l = new ArrayList<>();
            for (Pt p : window(c)) l.add(track(p));
            // Paged by p3 and p4, after the imei and the two times.
            return page(l, c, 3);
        });
        handlers.put("QueryTotalMileageByTime", c -> {
            List<Pt> l = window(c);
            double d = 0;
            // Steps more than 5 minutes apart are skipped, so the gap between two rides adds no
            // distance, matching how segments splits rides.
            for (int i = 1; i < l.size(); i++) if (l.get(i).t - l.get(i - 1).t <= 300000) d += dist(l.get(i - 1), l.get(i));
            return (double) Math.round(d);
        });
        handlers.put("QueryTrackSummary", c -> {
            Vehicle v = veh(c, 0);
            YearMonth ym;
            try {
                // The month at p1 must be yyyy-MM.
                ym = YearMonth.parse(c.arg(1));
            } catch (Exception e) {
                throw new Fail(E_PARAM, "月份格式错误", null);
            }
            // From the first millisecond of the month to one millisecond before the next month
            // begins.
            long from = Store.parse(ym.atDay(1) + " 00:00:00"), to = Store.parse(ym.plusMonths(1).atDay(1) + " 00:00:00") - 1;
            Map<String, Map<String, Object>> days = new TreeMap<>();
            int times = 0;
            double mileage = 0;
            for (List<Pt> s : segments(v, from, to)) {
                Map<String, Object> seg = segment(v, s, "startAddr");
                // A ride is counted on the day it starts, even when it ends after midnight.
                String day = ((String) seg.get("startTime")).substring(0, 10);
                // Starts with Integer 0 and Double 0.0 so that the casts below match the types
                // stored.
                if (!days.containsKey(day)) days.put(day, map("date", day, "cost", 0, "times", 0, "mileage", 0.0));
                Map<String, Object> d = days.get(day);
                // cost adds the ride's running time in seconds.
                d.put("cost", (Integer) d.get("cost") + ((Long) seg.get("runTimeSecond")).intValue());
                d.put("times", (Integer) d.get("times") + 1);
                d.put("mileage", (Double) d.get("mileage") + (Double) seg.get("distance"));
                times++;
                mileage += (Double) seg.get("distance");
            }
            return map("yearMonth", ym.toString(), "totalTimes", times, "totalMileage", (double) Math.round(mileage),
                    "detail", new ArrayList<>(days.values()));
        });

        // ---------------- alarms and alarm settings ----------------
        handlers.put("GetAlarmInfo", c -> {
            User u = c.user;
            // The search key is at p2; paging is read from p0 and p1.
            String key = c.arg(2).toLowerCase(Locale.ROOT);
            List<Object> l = new ArrayList<>();
            for (Alarm a : st.alarms) {
                Vehicle v = st.vehicles.get(a.imei);
                // Skips alarms of unknown or unseen vehicles, alarm types or vehicles the user set
                // to "0", and vehicles not matching the key; an unset filter means shown.
                if (v == null || !st.canSee(u, v) || "0".equals(u.alarmFilter.get(a.status)) || "0".equals(u.vehicleFilter.get(v.imei))
                        || !(v.imei + v.driverName + v.vehicleName + v.plateNum).toLowerCase(Locale.ROOT).contains(key)) {
                    continue;
                }
                String label = alarmLabel(a.status);
                User owner = v.owner == null ? null : st.users.get(v.owner);
                l.add(map("id", a.id, "imei", v.imei, "status", a.status, "statusName", label, "alarmType", a.status,
                        "typeName", label, "pushTime", a.pushTime, "carName", v.vehicleName, "carNo", v.plateNum,
                        "devName", v.vehicleName, "mcType", v.mcType, "lat", a.lat, "lng", a.lng, "addr", a.addr,
                        "account", owner == null ? v.driverPhone : owner.loginUser));
            }
            return page(l, c, 0);
        });
        handlers.put("GetAlarmType", c -> {
            List<Object> l = new ArrayList<>();
            for (String[] a : st.seed.alarmTypes) {
                // alarmConfig is "1" for any type the user never set.
                l.add(map("alarmType", a[0], "value", a[1], "typeName", a[1], "alarmConfig", get(c.user.alarmFilter, a[0])));
            }
            return l;
        });
        handlers.put("SetAlarmType", c -> {
            Map<String, String> set = pairs(c);
            // Every type is checked before any is stored, so one unknown type changes nothing.
            for (String type : set.keySet()) if (alarmLabel(type) == null) throw new Fail(E_PARAM, "报警类型不存在：" + type, null);
            c.user.alarmFilter.putAll(set);
            return new Reply(0, "设置成功", null);
        });
        handlers.put("GetVehicleType", c -> {
            List<Object> l = new ArrayList<>();
            for (Vehicle v : st.mine(c.user)) l.add(map("id", v.imei, "vehicleName", v.vehicleName, "setFlag", get(c.user.vehicleFilter, v.imei)));
            return l;
        });
        handlers.put("SetVehicleType", c -> {
            Map<String, String> set = pairs(c);
            // Every imei must exist and be visible to the user before any flag is stored.
            for (String imei : set.keySet()) if (!st.vehicles.containsKey(imei) || !st.canSee(c.user, st.vehicles.get(imei))) throw new Fail(E_NO_VEHICLE, "设备不存在：" + imei, null);
            c.user.vehicleFilter.putAll(set);
            return new Reply(0, "设置成功", null);
        });
        handlers.put("GetAppSet", c -> {
            List<Object> l = new ArrayList<>();
            for (String[] a : st.seed.alarmTypes) {
                // Reads alarmReceive, a map separate from alarmFilter; GetAlarmInfo filters only
                // by alarmFilter.
                String on = get(c.user.alarmReceive, a[0]);
                l.add(map("alarmType", a[0], "value", a[1], "alarmConfig", on, "flag", on));
            }
            return l;
        });
        handlers.put("SetAppSet", c -> {
            // p0 is the alarm type and p1 its flag.
            if (alarmLabel(c.arg(0)) == null) throw new Fail(E_PARAM, "报警类型不存在", null);
            c.user.alarmReceive.put(c.arg(0), flag(c.arg(1)));
            return new Reply(0, "设置成功", null);
        });
        handlers.put("SetAppSetAll", c -> {
            String on = flag(c.arg(0));
            // Sets the same flag for every seeded alarm type.
            for (String[] a : st.seed.alarmTypes) c.user.alarmReceive.put(a[0], on);
            return new Reply(0, "设置成功", null);
        });
        handlers.put("GetDeviceAlarmInfo", c -> {
            Vehicle v = veh(c, 0);
            return map("imei", v.imei, "devName", v.vehicleName);
        });

        // ---------------- system messages, notification settings ----------------
        handlers.put("SystemMessageList", c -> {
            List<Object> l = new ArrayList<>();
            // Only the session user's own messages.
            for (Msg msg : st.messages) {
                if (msg.userId.equals(c.user.id)) l.add(map("type", msg.type, "createdDate", msg.createdDate, "content", msg.content));
            }
            // Sorted by createdDate in descending string order.
            l.sort((a, b) -> ((String) ((Map) b).get("createdDate")).compareTo((String) ((Map) a).get("createdDate")));
            return page(l, c, 0);
        });
        handlers.put("SetConfigure", c -> {
            // p0..p2 are the sound, vibration and do-not-disturb flags, p3 and p4 the
            // do-not-disturb times; the times are checked for the HH:mm shape only.
            if (c.p.length < 5 || !c.arg(3).matches("\\d{2}:\\d{2}") || !c.arg(4).matches("\\d{2}:\\d{2}")) throw new Fail(E_PARAM, "参数错误", null);
            c.user.configure = new String[]{flag(c.arg(0)), flag(c.arg(1)), flag(c.arg(2)), c.arg(3), c.arg(4)};
            return new Reply(0, "设置成功", null);
        });
        handlers.put("GetConfigure", c -> {
            String[] f = c.user.configure;
            // Read by position, in the order SetConfigure stores them.
            return map("sound", f[0], "shock", f[1], "notDisturb", f[2], "startTime", f[3], "endTime", f[4]);
        });

        // ---------------- electronic fences ----------------
        handlers.put("GetFenceList", c -> {
            List<Object> l = new ArrayList<>();
            // Only fences the session user created.
            for (Fence f : st.fences) {
                if (f.owner.equals(c.user.id)) l.add(map("id", f.id, "name", f.name, "lat", f.lat, "lng", f.lng, "radius", f.radius, "imeis", f.imeis));
            }
            return l;
        });
        handlers.put("AddFence", c -> {
            // The centre must be numeric; p0..p2 are name, radius and imeis, p3 and p4 the
            // latitude and longitude.
            if (!c.arg(3).matches("-?\\d+(\\.\\d+)?") || !c.arg(4).matches("-?\\d+(\\.\\d+)?")) throw new Fail(E_PARAM, "围栏中心位置未知", null);
            Fence f = new Fence();
            // setFence checks everything before the fence is added, so a failure adds nothing.
            setFence(c, f, 0);
            f.id = st.id();
            f.owner = c.user.id;
            f.lat = c.arg(3);
            f.lng = c.arg(4);
            st.fences.add(f);
            return new Reply(0, "添加成功", null);
        });
        handlers.put("UpdateFence", c -> {
            // The fence id is at p0 and name, radius and imeis at p1..p3; the centre cannot be
            // changed.
            setFence(c, fence(c), 1);
            return new Reply(0, "修改成功", null);
        });
        handlers.put("DeleteFence", c -> {
            // fence throws when the id is not one of the user's, so a foreign fence is never
            // removed.
            st.fences.remove(fence(c));
            return new Reply(0, "删除成功", null);
        });

        // ---------------- device commands ----------------
        handlers.put("send_Custom_Instruct_New_Lock", command("上锁", "2"));
        // Lock sets the lock state to "2", unlock to "3" and start to "1"; find, mute and seat
        // leave it unchanged.
        handlers.put("send_Custom_Instruct_New_UnLock", command("解锁", "3"));
        handlers.put("send_Custom_Instruct_New_StarACC", command("启动", "1"));
        handlers.put("send_Custom_Instruct_New_FindCar", command("寻车", null));
        handlers.put("send_Custom_Instruct_New_Mute", command("静音", null));
        handlers.put("Send_Custom_Instruct_New_Seat", command("开座桶", null));
        handlers.put("SendCustomInstructDeviceBle", c -> {
            Vehicle v = veh(c, 0);
            live(v);
            // Only the exact commands "BLE,ON#" and "BLE,OFF#" are accepted.
            if (!c.arg(1).matches("BLE,(ON|OFF)#")) throw new Fail(E_UNSUPPORTED, "不支持的指令", null);
            v.bluetoothStatus = c.arg(1).contains("ON") ? "1" : "0";
            // Logged as sent online and executed at once.
            log(v, "蓝牙开关", c.arg(1), "0", "1");
            return new Reply(0, "设置成功", null);
        });
        handlers.put("SaveInsLog", c -> {
            Vehicle v = veh(c, 0);
            // Known command frames with their label and the lock state each sets; null means the
            // state stays as it is.
            String[][] frames = {{"2324010100000D0A", "上锁", "2"}, {"2324010200000D0A", "解锁", "3"},
                    {"2324010300000D0A", "启动", "1"}, {"2324010500000D0A", "寻车", null}};
            for (String[] f : frames) {
                // Frames match ignoring case.
                if (f[0].equalsIgnoreCase(c.arg(1))) {
                    // Only the result "成功" at p2 counts as success; only a success changes the
                    // lock state, but every attempt is logged.
                    boolean ok = "成功".equals(c.arg(2));
                    if (ok && f[2] != null) v.lockState = f[2];
                    log(v, "蓝牙" + f[1], c.arg(1), "0", ok ? "1" : "0");
                    return new Reply(0, "记录成功", map("vehicleStatus", v.lockState));
                }
            }
            throw new Fail(E_PARAM, "未知指令", null);
        });
        handlers.put("CancelInstruction", c -> {
            for (Ins i : st.instructions) {
                if (i.id.equals(c.arg(0)) && st.canSee(c.user, st.vehicles.get(i.receiveDevice))) {
                    // Only a waiting command ("3") can be cancelled; it is marked "4" and stays in
                    // the list.
                    if (!"3".equals(i.isExecute)) throw new Fail(E_PARAM, "该指令已执行，无法取消", null);
                    i.isExecute = "4";
                    return new Reply(0, "指令已取消", null);
                }
            }
            throw new Fail(E_PARAM, "指令不存在", null);
        });

        // ---------------- sharing ----------------
        handlers.put("GetShareCarList", c -> {
            // Only shares the session user granted, not ones received.
            List<Object> l = new ArrayList<>();
            for (Share s : st.shares) {
                Vehicle v = st.vehicles.get(s.imei);
                if (s.owner.equals(c.user.id)) {
                    l.add(map("imei", v.imei, "phone", s.phone, "plateNum", v.plateNum, "deviceType", v.mcType,
                            "vehicleName", v.vehicleName, "vehicleImageUrl", v.vehicleImageUrl));
                }
            }
            return l;
        });
        handlers.put("ShareVehicle", c -> {
            Vehicle v = veh(c, 0);
            if (!c.user.id.equals(v.owner)) throw new Fail(E_DENIED, "只有车主可以授权车辆", null);
            // The friend must be a registered user found by the phone at p1.
            User friend = registered(phone(c.arg(1)));
            if (friend == c.user) throw new Fail(E_PARAM, "不能授权给自己", null);
            // A second share of the same vehicle to the same user is refused with E_SHARED.
            if (st.sharedTo(v, friend)) throw new Fail(E_SHARED, "已授权给该用户", null);
            Share s = new Share();
            s.imei = v.imei;
            s.owner = c.user.id;
            // The share is stored under the friend's phone, which is how the receiving side finds
            // it.
            s.phone = friend.userTel;
            st.shares.add(s);
            // Message type 2 tells the friend of the new share.
            st.message(friend.id, 2, c.user.userName + " 将车辆 " + v.vehicleName + " 授权给您使用。");
            return new Reply(0, "授权成功", null);
        });
        handlers.put("CancelShareVehicle", c -> {
            Vehicle v = veh(c, 0);
            if (!c.user.id.equals(v.owner)) throw new Fail(E_DENIED, "只有车主可以取消授权", null);
            // p1 is the friend's phone; when no share matches, nothing changes and E_PARAM is
            // returned.
            if (!st.shares.removeIf(s -> s.imei.equals(v.imei) && s.phone.equals(c.arg(1)))) throw new Fail(E_PARAM, "未授权给该用户", null);
            User friend = st.byAccount(c.arg(1));
            if (friend != null) {
                // p2 is used only as the vehicle name in the message and push text.
                st.message(friend.id, 3, c.user.userName + " 已取消车辆 " + c.arg(2) + " 对您的授权。");
                st.push(friend, "取消授权通知", c.user.userName + " 已取消车辆 " + c.arg(2) + " 对您的授权。", "cancleVehicleShare", v.imei);
                // The friend's current vehicle moves on when it was this one.
                if (v.imei.equals(friend.current)) friend.current = first(st.mine(friend));
            }
            return new Reply(0, "已取消授权", null);
        });
        handlers.put("RemoveShareCart", c -> {
            Vehicle v = veh(c, 0);
            // The receiver returns a share, found by the receiver's own phone.
            if (!st.shares.removeIf(s -> s.imei.equals(v.imei) && s.phone.equals(c.user.userTel))) throw new Fail(E_PARAM, "该车辆不是他人授权给您的", null);
            // Message type 4 goes to the owner; p1 may name the vehicle, otherwise its stored name
            // is used.
            st.message(v.owner, 4, c.user.userName + " 已归还车辆 " + (c.arg(1).isEmpty() ? v.vehicleName : c.arg(1)) + "。");
            if (v.imei.equals(c.user.current)) c.user.current = first(st.mine(c.user));
            return new Reply(0, "归还成功", null);
        });
        handlers.put("GetDeviceinfoDes", c -> {
            Vehicle v = veh(c, 0);
            // Validity at p1 is 1 to 720 hours.
            if (c.intArg(1) < 1 || c.intArg(1) > 720) throw new Fail(E_PARAM, "有效时长错误", null);
            // Encodes "imei|expiry ms"; e.g. 24 hours adds 86,400,000 ms to now.
            return Store.enc(v.imei + "|" + (System.currentTimeMillis() + c.intArg(1) * 3600000L));
        });

        // ---------------- feedback, loss reports ----------------
        handlers.put("SaveFeedback", c -> {
            // The type at p0 must be 1, 2 or 3 and the content at p1 non-empty.
            if (!c.arg(0).matches("[123]")) throw new Fail(E_PARAM, "请选择反馈类型", null);
            if (c.arg(1).isEmpty()) throw new Fail(E_PARAM, "请输入反馈内容", null);
            st.feedbacks.add(map("userId", c.user.id, "type", c.arg(0), "content", c.arg(1), "createTime", Store.fmt(System.currentTimeMillis())));
            return new Reply(0, "感谢您的反馈", null);
        });
        handlers.put("SaveLostCarReport", c -> {
            Vehicle v = veh(c, 0);
            // Only the owner can report the vehicle lost; reports are appended, so the newest is
            // last.
            if (!c.user.id.equals(v.owner)) throw new Fail(E_DENIED, "只有车主可以挂失车辆", null);
            st.lostReports.add(map("id", st.id(), "userId", c.user.id, "imei", v.imei, "lossStatus", "1",
                    "vehicleName", v.vehicleName, "createTime", Store.fmt(System.currentTimeMillis())));
            return new Reply(0, "挂失成功", null);
        });
        handlers.put("GetLostCarReportList", c -> {
            List<Object> l = new ArrayList<>();
            // Adding each match at the front reverses the stored order.
            for (Map<String, Object> r : st.lostReports) if (r.get("userId").equals(c.user.id)) l.add(0, r); // newest first
            return l;
        });
    }

    // ---------------- helpers ----------------

    static Map<String, Object> map(Object... kv) {
        // Alternating keys and values; the LinkedHashMap keeps the order given, e.g. map("a", 1,
        // "b", 2) gives {a=1, b=2}, and an odd count of arguments throws.
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    Map<String, Object> userInfo(User u) {
        // The user block of a login reply.
        return map("id", u.id, "loginUser", u.loginUser, "userName", u.userName, "name", u.name, "headImage", u.headImage,
                "companyName", u.companyName, "userType", u.userType, "parentFlag", u.parentFlag, "orgId", u.orgId,
                "userTel", u.userTel, "messageFlag", u.messageFlag, "email", u.email);
    }

    Map<String, Object> mineInfo(User u) {
        // orgName is "" for a user without an organisation.
        Store.Org o = st.orgs.get(u.orgId);
        return map("userName", u.userName, "sex", u.sex, "birthDay", u.birthDay, "headImage", u.headImage,
                "userTel", u.userTel, "email", u.email, "orgName", o == null ? "" : o.orgName);
    }

    Map<String, Object> device(Vehicle v, User u) {
        // The full device row of GetCarDetailList, with usageState and shareStatus depending on
        // the asking user.
        return map("imei", v.imei, "vehicleName", v.vehicleName, "status", st.status(v), "lat", v.lat, "lng", v.lng,
                "direction", v.direction, "icon", v.icon, "usageState", v.imei.equals(u.current) ? 1 : 0,
                "mcType", v.mcType, "startupType", v.startupType, "mac", v.mac, "activationFlag", st.activationFlag(v),
                "expireFlag", st.expireFlag(v), "speedType", "0", "plateNum", v.plateNum, "shareStatus", shareStatus(v, u),
                "powerStatus", "1", "locDesc", v.locDesc, "posType", v.posType, "electQuantity", v.electricity,
                "driverName", v.driverName, "hbTime", v.hbTime, "time", v.gpsTime, "sim", v.sim, "brandName", v.brandName,
                "vehicleKindValue", v.vehicleKindValue, "vehicleDeviceStatus", v.lockState, "deviceName", v.mcType);
    }

    Map<String, Object> point(Vehicle v) {
        // Short keys for map points: i imei, s status as an int, a latitude, n longitude.
        return map("i", v.imei, "s", Integer.parseInt(st.status(v)), "a", v.lat, "n", v.lng);
    }

    static Map<String, Object> track(Pt p) {
        // Track points are always reported as GPS, with an empty address.
        return map("lat", p.lat, "lng", p.lng, "gpsTime", Store.fmt(p.t), "gpsSpeed", p.speed, "direction", p.dir,
                "posType", "GPS", "speedType", "0", "addr", "");
    }

    Map<String, Object> battery(String type, String voltage, String cap, String km) {
        // A null voltage, capacity or range becomes 0; the voltage loses its "V", so "48V" gives
        // 48.
        return map("batteryType", type, "typeName", voltage, "voltage", voltage == null ? 0 : Integer.parseInt(voltage.replace("V", "")),
                "capacitance", cap == null ? 0 : Integer.parseInt(cap), "kilometre", km == null ? 0 : Integer.parseInt(km),
                "batteryTypeName", st.seed.batteryTypeNames.get(type));
    }

    String batteryLabel(String type, String voltage, String cap) {
        // Type name, a space, then voltage, capacity and "Ah" with nothing between them.
        return st.seed.batteryTypeNames.get(type) + " " + voltage + cap + "Ah";
    }

    /** Catalogue rows matching type (and voltage, capacity when given); never empty. */
    List<String[]> batteries(String type, String voltage, String cap) {
        List<String[]> l = new ArrayList<>();
        for (String[] b : st.seed.batteries) {
            // A null voltage or capacity matches any row; matches keep the catalogue's order.
            if (b[0].equals(type) && (voltage == null || b[1].equals(voltage)) && (cap == null || b[2].equals(cap))) l.add(b);
        }
        if (l.isEmpty()) throw new Fail(E_PARAM, "电池参数不存在", null);
        return l;
    }

    static void setBattery(Vehicle v, String[] b, String km) {
        // A catalogue row holds type, voltage and capacity in positions 0..2; the range is passed
        // separately so a custom one can replace b[3].
        v.batteryType = b[0];
        v.typeName = b[1];
        v.capacitance = b[2];
        v.kilometre = km;
    }

    /** The range left: the battery's range scaled by the charge. */
    static String range(Vehicle v) {
        // Integer arithmetic truncates: a range of 60 at 50% gives "30", and 45 at 33% gives 1485
        // / 100 = "14".
        return "" + Integer.parseInt(v.kilometre) * Integer.parseInt(v.electricity) / 100;
    }

    /** ms the vehicle has stood still ("0" unless static). */
    static String idle(Vehicle v) {
        // Status "1" means static; the time since gpsTime is clamped at 0.
        return "1".equals(v.status) ? "" + Math.max(0, System.currentTimeMillis() - Store.parse(v.gpsTime)) : "0";
    }

    int shareStatus(Vehicle v, User u) {
        // 0 for the owner and for a vehicle that is neither owned nor shared, 1 only when shared
        // to the user.
        return u.id.equals(v.owner) ? 0 : st.sharedTo(v, u) ? 1 : 0;
    }

    String kindName(String value) {
        // Finds the kind name by its value; null when unknown, which check treats as invalid.
        for (String[] k : st.seed.vehicleKinds) if (k[1].equals(value)) return k[0];
        return null;
    }

    String alarmLabel(String type) {
        // Null marks an unknown alarm type, which every alarm setting call refuses.
        for (String[] a : st.seed.alarmTypes) if (a[0].equals(type)) return a[1];
        return null;
    }

    Map<String, String> version(String name) {
        // An empty map when the name is not listed, so callers read null values instead of
        // failing.
        for (Map<String, String> v : st.seed.versions) if (v.get("versionName").equals(name)) return v;
        return new HashMap<>();
    }

    /** Numeric compare of dotted versions; an unreadable installed version counts as current. */
    static int compareVersions(String a, String b) {
        // Only the installed version is checked; both are then compared part by part.
        if (!a.matches("\\d+(\\.\\d+)*")) return 0;
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Missing parts count as 0: "1.2" against "1.2.0" is 0, and "1.2" against "1.10" is
            // negative because 2 < 10.
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    static String first(List<Vehicle> l) {
        // The imei of the first vehicle, or null for an empty list.
        return l.isEmpty() ? null : l.get(0).imei;
    }

    static String get(Map<String, String> m, String key) {
        // An unset key reads as "1", so every type and vehicle is on until the user turns it off.
        return m.containsKey(key) ? m.get(key) : "1";
    }

    static String flag(String s) {
        // Only "0" or "1" is accepted.
        if (!s.matches("[01]")) throw new Fail(E_PARAM, "参数错误", null);
        return s;
    }

    /** Two comma lists of the same length (keys, "1"/"0" flags) as a map. */
    static Map<String, String> pairs(Call c) {
        // Empty text gives an empty array, so two empty lists give an empty map instead of one
        // empty key.
        String[] k = c.arg(0).isEmpty() ? new String[0] : c.arg(0).split(","), f = c.arg(1).isEmpty() ? new String[0] : c.arg(1).split(",");
        if (k.length != f.length) throw new Fail(E_PARAM, "参数个数不一致", null);
        Map<String, String> m = new LinkedHashMap<>();
        // Example: "a,b" with "1,0" gives {a=1, b=0}; a repeated key keeps its last flag.
        for (int i = 0; i < k.length; i++) m.put(k[i].trim(), flag(f[i].trim()));
        return m;
    }

    static double num(String s) {
        try {
            // Unreadable or null text gives 0.
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    static String six(double d) {
        // Locale.US keeps a dot as the decimal separator whatever the default locale.
        return String.format(Locale.US, "%.6f", d);
    }

    static double dist(Pt a, Pt b) {
        // Same distance measure as Store.dist, applied to two track points.
        return Store.dist(a.lat, a.lng, b.lat, b.lng);
    }

    /** p2..p5 = north-east lng, north-east lat, south-west lng, south-west lat (map datum, so 0.01° slack). */
    static boolean inBounds(Vehicle v, Call c) {
        double lat = num(v.lat), lng = num(v.lng), e = 0.01;
        // Example: with a north-east latitude of 31.00, a vehicle at 31.005 is inside and one at
        // 31.02 is outside.
        return lat <= num(c.arg(3)) + e && lat >= num(c.arg(5)) - e && lng <= num(c.arg(2)) + e && lng >= num(c.arg(4)) - e;
    }

    /** A dealer's call for his organisation; the org id at argument i when given. */
    void org(Call c, Integer i) {
        // A dealer is a user whose type is "platform"; a null i skips the organisation check.
        if (!"platform".equals(c.user.userType) || (i != null && !c.arg(i).equals(c.user.orgId))) {
            throw new Fail(E_DENIED, "无权限查看该机构车辆", null);
        }
    }

    /** The page (pageNo at i, pageSize at i + 1) of a list. */
    static List<Object> page(List<Object> l, Call c, int i) {
        // Page numbers start at 1; both values must be at least 1.
        int no = c.intArg(i), size = c.intArg(i + 1);
        if (no < 1 || size < 1) throw new Fail(E_PARAM, "分页参数错误", null);
        // Computed as long, so a large page number cannot overflow int. Example: page 2 of size 10
        // starts at index 10 and gives items 10..19, fewer at the end, none past it.
        long from = (long) (no - 1) * size;
        return from >= l.size() ? new ArrayList<Object>() : new ArrayList<>(l.subList((int) from, (int) Math.min(l.size(), from + size)));
    }

    static long time(Call c, int i) {
        // A negative result from Store.parse is treated as an unreadable time.
        long t = Store.parse(c.arg(i));
        if (t < 0) throw new Fail(E_PARAM, "时间格式错误", null);
        return t;
    }

    /** Points of p0's vehicle between the times p1 and p2. */
    List<Pt> window(Call c) {
        // Both ends are inclusive.
        Vehicle v = veh(c, 0);
        long from = time(c, 1), to = time(c, 2);
        List<Pt> l = new ArrayList<>();
        for (Pt p : st.points.get(v.imei)) if (p.t >= from && p.t <= to) l.add(p);
        return l;
    }

    /** Rides between two times: runs of points less than 5 minutes apart. */
    List<List<Pt>> segments(Vehicle v, long from, long to) {
        // A gap of exactly 300,000 ms keeps the same ride; points at 0, 200,000 and 600,000 ms
        // give two rides.
        List<List<Pt>> l = new ArrayList<>();
        List<Pt> cur = null;
        for (Pt p : st.points.get(v.imei)) {
            // Points outside the range are skipped without ending the ride in progress.
            if (p.t < from || p.t > to) continue;
            if (cur == null || p.t - cur.get(cur.size() - 1).t > 300000) l.add(cur = new ArrayList<>());
            cur.add(p);
        }
        return l;
    }

    static Map<String, Object> segment(Vehicle v, List<Pt> s, String startAddrKey) {
        // s is never empty, as segments only creates a ride with its first point.
        Pt a = s.get(0), b = s.get(s.size() - 1);
        double d = 0;
        for (int i = 1; i < s.size(); i++) d += dist(s.get(i - 1), s.get(i));
        long secs = (b.t - a.t) / 1000;
        // avgSpeed is distance over seconds times 3.6, to one decimal: 1000 over 300 s gives 1000
        // / 300 * 36 = 120, rounded, then 12.0; a ride of zero seconds gets 0.0.
        return map("imei", v.imei, "startTime", Store.fmt(a.t), "endTime", Store.fmt(b.t), "runTimeSecond", secs,
                "distance", (double) Math.round(d), "avgSpeed", secs == 0 ? 0.0 : Math.round(d / secs * 36) / 10.0,
                "startLat", six(a.lat), "startLng", six(a.lng), "endLat", six(b.lat), "endLng", six(b.lng),
                startAddrKey, "", "endAddr", "");
    }

    Handler command(final String name, final String state) {
        // One handler per command; name labels the log and replies, and state is the lock state
        // set on success.
        return c -> {
            Vehicle v = veh(c, 0);
            live(v);
            // An empty command text at p1 means the device lacks the command.
            if (c.arg(1).isEmpty()) throw new Fail(E_UNSUPPORTED, "该设备不支持此指令", null);
            // Offline: logged as offline "1" and waiting "3" with the lock state left as it is, so
            // CancelInstruction can still cancel it by the id returned.
            if ("0".equals(v.status)) {
                Ins i = log(v, name, c.arg(1), "1", "3");
                return new Reply(0, "设备离线，" + name + "指令已缓存，设备上线后执行", map("vehicleStatus", v.lockState, "id", i.id));
            }
            // Online: the lock state changes first, so the reply reports the new state.
            if (state != null) v.lockState = state;
            Ins i = log(v, name, c.arg(1), "0", "1");
            return new Reply(0, name + "成功", map("vehicleStatus", v.lockState, "id", i.id));
        };
    }

    /** Records a command sent to the vehicle; its id lets a waiting one ("3") be cancelled. */
    Ins log(Vehicle v, String name, String cmd, String offline, String execute) {
        // Appended to st.instructions with the current time; offline and execute are the flag
        // strings passed in.
        Ins i = new Ins();
        i.id = st.id();
        i.codeName = name;
        i.cmd = cmd;
        i.receiveDevice = v.imei;
        i.sendTime = Store.fmt(System.currentTimeMillis());
        i.isOffLine = offline;
        i.isExecute = execute;
        st.instructions.add(i);
        return i;
    }

    /** The vehicle at argument i, seen by the session user (any vehicle on the session-less GET path). */
    Vehicle veh(Call c, int i) {
        // The imei comes from argument i.
        return veh(c.user, c.arg(i));
    }

    /** The vehicle with that imei, seen by the user (any vehicle when there is no user). */
    Vehicle veh(User u, String imei) {
        Vehicle v = st.vehicles.get(imei);
        // An unknown imei fails before any visibility check.
        if (v == null) throw new Fail(E_NO_VEHICLE, "设备不存在", null);
        if (u != null && !st.canSee(u, v)) throw new Fail(E_DENIED, "无权限操作该设备", null);
        return v;
    }

    /** As veh, for settings: the owner or the organisation's dealer only. */
    Vehicle own(Call c, int i) {
        Vehicle v = veh(c, i);
        // A user who only received a share gets E_DENIED; a dealer passes for any vehicle visible
        // to them.
        if (!c.user.id.equals(v.owner) && !"platform".equals(c.user.userType)) throw new Fail(E_DENIED, "授权车辆不能修改设置", null);
        return v;
    }

    /** The session user's fence at argument 0. */
    Fence fence(Call c) {
        // Matches id and owner, so another user's fence reads as not found.
        for (Fence f : st.fences) if (f.id.equals(c.arg(0)) && f.owner.equals(c.user.id)) return f;
        throw new Fail(E_PARAM, "围栏不存在", null);
    }

    /** A fence's name, radius (metres) and vehicles (imeis joined by ",") from arguments i to i + 2. */
    void setFence(Call c, Fence f, int i) {
        // All checks come before any field is written, so a failure leaves the fence unchanged.
        if (c.arg(i).isEmpty() || c.arg(i).length() > 20) throw new Fail(E_PARAM, "请输入围栏名称", null);
        // Radius from 100 to 5000 inclusive.
        if (c.intArg(i + 1) < 100 || c.intArg(i + 1) > 5000) throw new Fail(E_PARAM, "围栏半径为100至5000米", null);
        List<String> imeis = new ArrayList<>();
        // Empty pieces are skipped, so "" gives no vehicles; every other imei must exist and be
        // visible to the user.
        for (String imei : c.arg(i + 2).split(",")) {
            if (!imei.isEmpty()) imeis.add(veh(c.user, imei).imei);
        }
        f.name = c.arg(i);
        f.radius = "" + c.intArg(i + 1);
        f.imeis = imeis;
    }

    /** Commands are refused to a vehicle not activated or past its expiry date. */
    void live(Vehicle v) {
        // Activation is checked before expiry, so a vehicle failing both gets E_NOT_ACTIVE.
        if ("0".equals(st.activationFlag(v))) throw new Fail(E_NOT_ACTIVE, "设备未激活", null);
        if ("0".equals(st.expireFlag(v))) throw new Fail(E_EXPIRED, "设备已过期，请续费后使用", null);
    }

    void setField(Vehicle v, String field, String value) {
        // check runs first and accepts only known field names, so reflection never reaches a field
        // outside that list.
        check(field, value);
        try {
            // Sets the public Vehicle field of that exact name.
            Vehicle.class.getField(field).set(v, value);
        } catch (ReflectiveOperationException e) {
            throw new Fail(E_PARAM, "参数错误", null);
        }
        // A new brand id also updates the stored brand name.
        if (field.equals("brandId")) v.brandName = st.seed.brands.get(value);
    }

    void check(String field, String value) {
        // The optional group lets an empty date pass.
        String date = "(\\d{4}年\\d{1,2}月\\d{1,2}日)?";
        boolean ok;
        switch (field) {
            // Optional text up to 30 characters; an empty value clears the field.
            case "driverName": case "plateNum": case "insuranceNum": case "vehicleColor": ok = value.length() <= 30; break;
            case "vehicleName": ok = !value.isEmpty() && value.length() <= 30; break;
            // Empty, or 11 digits starting with 1.
            case "driverPhone": ok = value.matches("(1\\d{10})?"); break;
            // Empty, or 15 digits, or 17 digits followed by a digit or X.
            case "driverIdCard": ok = value.matches("(\\d{15}|\\d{17}[\\dXx])?"); break;
            case "buyDate": case "insuranceDate": ok = value.matches(date); break;
            // The brand id and vehicle kind must exist in the seed data.
            case "brandId": ok = st.seed.brands.containsKey(value); break;
            case "vehicleKindValue": ok = kindName(value) != null; break;
            case "vehicleImageUrl": ok = value.startsWith("http"); break;
            default: throw new Fail(E_PARAM, "不支持修改的字段：" + field, null);
        }
        if (!ok) throw new Fail(E_PARAM, "输入的内容格式不正确", null);
    }

    static String phone(String s) {
        // Exactly 11 digits starting with 1.
        if (!s.matches("1\\d{10}")) throw new Fail(E_PARAM, "请输入11位正确的手机号码", null);
        return s;
    }

    User registered(String phone) {
        // Registered means st.byAccount finds a user for the phone.
        User u = st.byAccount(phone);
        if (u == null) throw new Fail(E_NO_USER, "该手机号未注册", null);
        return u;
    }

    String unregistered(String phone) {
        // Returns the phone unchanged so it can be used in an expression.
        if (st.byAccount(phone) != null) throw new Fail(E_USER_EXISTS, "该手机号已注册", null);
        return phone;
    }

    /** The phone must be the session user's own. */
    static String ownPhone(Call c, String phone) {
        // Compared with the session user's bound phone.
        if (!phone.equals(c.user.userTel)) throw new Fail(E_PHONE_MISMATCH, "手机号与当前账号绑定的手机号不一致", null);
        return phone;
    }

    User byEmail(String mail) {
        // Compared ignoring case.
        for (User u : st.users.values()) if (mail.equalsIgnoreCase(u.email)) return u;
        return null;
    }

    Reply sms(String phone) {
        // Issues a code of length 6 under the phone in the codes map that checkCode reads.
        st.newCode(st.codes, phone, 6);
        return new Reply(0, "验证码已发送", null);
    }

    void checkCode(String phone, String code) {
        // An empty code never matches, nor does any code when none was issued for that key.
        if (code.isEmpty() || !code.equals(st.codes.get(phone))) throw new Fail(E_CODE, "验证码错误", null);
    }

    void useCode(String phone, String code) {
        checkCode(phone, code);
        // Removed only after a successful check, so a wrong code can be retried.
        st.codes.remove(phone);
    }

    /** The image code of a captcha uuid; used up by the check. */
    void imageCode(String uuid, String typed) {
        String want = st.captchas.remove(uuid);
        // Removed before comparing, so a wrong guess needs a new captcha; the comparison ignores
        // case.
        if (want == null || !want.equalsIgnoreCase(typed)) throw new Fail(E_IMAGE_CODE, "图形验证码错误", null);
    }

    /** DES(MD5(pwd)) twice, equal; returns the MD5. */
    static String samePasswords(Call c) {
        // p1 and p2 are the two encoded entries; each must decode to 32 hex characters, an MD5.
        String a = Store.dec(c.arg(1)), b = Store.dec(c.arg(2));
        if (!a.matches("[0-9a-fA-F]{32}")) throw new Fail(E_PARAM, "密码格式错误", null);
        if (!a.equalsIgnoreCase(b)) throw new Fail(E_PWD_DIFF, "两次输入的密码不一致", null);
        // Lower-cased, so a later login matches it ignoring case.
        return a.toLowerCase(Locale.ROOT);
    }

    Map<String, Object> loginCaptcha(String account, int errors) {
        // A new captcha only from the third failure on; the URL and the count are returned every
        // time.
        if (errors >= 3) st.newCode(st.captchas, "login-" + account, 4);
        return map("srcImage", captchaUrl("login-" + account), "errorCount", "" + errors);
    }

    String captchaUrl(String uuid) {
        try {
            // The uuid is URL-encoded; getTime makes each URL different, so the image is fetched
            // again.
            return st.base + "api/reg?ver=2&method=validCodeImg&UUID=" + java.net.URLEncoder.encode(uuid, "UTF-8")
                    + "&getTime=" + System.currentTimeMillis();
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is always supported in Java, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
    }
}
