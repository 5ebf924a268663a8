// Stand-in for the maker's configuration library: market settings (forum account, SMS switch), in memory.
package com.fr.config;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * A single in-memory instance whose settings are not saved; the SMS switch starts off.
 */
public class MarketConfig {

    private static final MarketConfig INSTANCE = new MarketConfig();

    private final Conf<String> bbsUsername = Holders.simple((String) null);
    private final Conf<String> bbsPassword = Holders.simple((String) null);
    private final Conf<Boolean> smsOpen = Holders.simple(false);

    public static MarketConfig getInstance() {
        return INSTANCE;
    }

    public String getBbsUsername() {
        return bbsUsername.get();
    }

    public void setBbsUsername(String name) {
        bbsUsername.set(name);
    }

    public String getBbsPassword() {
        return bbsPassword.get();
    }

    public void setBbsPassword(String password) {
        bbsPassword.set(password);
    }

    public boolean isSMSOpen() {
        return smsOpen.get();
    }

    public void setSMSOpen(boolean open) {
        smsOpen.set(open);
    }
}
