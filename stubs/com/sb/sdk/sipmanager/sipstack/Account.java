// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins): an
// account, which a subclass extends with the callbacks. The library's registrar answers a REGISTER
// 503 when no enabled transport of the registrar URI's kind exists, 401 when the account has no
// credentials, else 200 (300 s to register, 0 to unregister); a registered account receives calls.
package com.sb.sdk.sipmanager.sipstack;

public class Account {
    private int id = -1;
    AccountConfig config;
    boolean registered;
    boolean zrtpUse;
    String zidFileName;

    public Account() {
    }

    public void create(AccountConfig accountConfig, boolean makeDefault) throws Exception {
        synchronized (Endpoint.LOCK) {
            Endpoint endpoint = Endpoint.ready(2);
            if (isValid()) {
                throw new Exception("account already created");
            }
            if (Endpoint.aor(accountConfig.idUri) == null) {
                throw new Exception("invalid account URI " + accountConfig.idUri);
            }
            config = accountConfig;
            id = endpoint.nextAccountId++;
            endpoint.accounts.put(id, this);
            if (makeDefault) {
                endpoint.defaultAccount = id;
            }
            endpoint.log(4, "account " + id + " added: " + config.idUri);
            if (config.getRegConfig().registerOnAdd) {
                register(endpoint, true);
            }
        }
    }

    public void setRegistration(boolean renew) throws Exception {
        synchronized (Endpoint.LOCK) {
            Endpoint endpoint = Endpoint.ready(2);
            if (!isValid()) {
                throw new Exception("invalid account");
            }
            register(endpoint, renew);
        }
    }

    private void register(Endpoint endpoint, boolean renew) {
        boolean credentials = false;
        for (AuthCredInfo credential : config.getSipConfig().authCreds) {
            credentials |= !isEmpty(credential.username) && !isEmpty(credential.data);
        }
        sbsip_status_code code = !endpoint.hasTransport(config.getRegConfig().registrarUri)
                ? sbsip_status_code.SBSIP_SC_SERVICE_UNAVAILABLE
                : credentials ? sbsip_status_code.SBSIP_SC_OK : sbsip_status_code.SBSIP_SC_UNAUTHORIZED;
        endpoint.log(4, "account " + id + (renew ? " registering" : " unregistering") + ": " + code.reason);
        endpoint.post(0, () -> {
            if (isValid()) {
                onRegStarted(new OnRegStartedParam(renew));
            }
        });
        endpoint.post(Endpoint.NET_MS, () -> {
            if (isValid()) {
                if (code == sbsip_status_code.SBSIP_SC_OK) {
                    registered = renew;
                }
                onRegState(new OnRegStateParam(code, registered ? 300 : 0));
            }
        });
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public int getId() {
        return id;
    }

    public boolean isValid() {
        Endpoint endpoint = Endpoint.instance;
        return id >= 0 && endpoint != null && endpoint.accounts.get(id) == this;
    }

    public void setDefault() throws Exception {
        synchronized (Endpoint.LOCK) {
            if (!isValid()) {
                throw new Exception("invalid account");
            }
            Endpoint.instance.defaultAccount = id;
        }
    }

    /** Removes the account from the library; it takes no more calls and fires no more callbacks. */
    public void delete() {
        synchronized (Endpoint.LOCK) {
            if (isValid()) {
                Endpoint.instance.accounts.remove(id);
            }
            registered = false;
            id = -1;
        }
    }

    public void setZrtpUse(boolean use) {
        zrtpUse = use;
    }

    public void setZidFileName(String fileName) {
        zidFileName = fileName;
    }

    public void onIncomingCall(OnIncomingCallParam param) {
    }

    public void onRegStarted(OnRegStartedParam param) {
    }

    public void onRegState(OnRegStateParam param) {
    }
}
