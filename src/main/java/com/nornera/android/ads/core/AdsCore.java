/*
 * Groups the ads module handles and a few shared values. The three ads modules are
 * ValidatedModules, whose isValid also requires the core SDK module to be valid. The modules field
 * lists all six modules, ads ones first, in a mutable list.
 */
package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.core.Environment;
import com.nornera.android.core.Module;
import com.nornera.android.core.util.SaltedDelayedTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdsCore
{

    public static class ValidatedModule extends Module
    {

        public ValidatedModule(String name)
        {
            super(name);
        }

        @Override
        public boolean isValid()
        {
            return super.isValid() && Environment.CoreModulesManager.SDK.isValid();
        }

    }

    public static final class AdsModules
    {

        public static final ValidatedModule ads = new ValidatedModule("Ads");

        public static final ValidatedModule configurableModels = new ValidatedModule("Configurable Models");

        public static final ValidatedModule adsAnalytics = new ValidatedModule("Ads Analytics");

        public static final Module sdkModule = Environment.CoreModulesManager.SDK;

        static final Module errorUploadModule = Environment.CoreModulesManager.ERROR_UPLOAD;

        static final Module permissionsModule = Environment.CoreModulesManager.PERMISSIONS;

        public static final List<Module> modules = new ArrayList<>(Arrays.asList(ads, configurableModels,
                adsAnalytics, sdkModule, errorUploadModule, permissionsModule));

    }

    public static final String sessionIdentifier = Environment.SESSION_IDENTIFIER;

    /**
     * The constant 2 reaches only the default branch, so SaltedDelayedTask debug mode is left
     * unchanged here; case 0 is the one that would enable it.
     */
    static
    {

        /** FOR TEST PURPOSES ONLY - DEBUGGING DELAYED ITENS */
        switch (2)
        {
            case 0:
                SaltedDelayedTask.setDebugEnabled(true);
                break;
            default:
                break;
        }

    }

    /**
     * Reads the flag from the NorneRaOptions singleton for this context, not from any options
     * passed elsewhere.
     */
    public static boolean isDevelopment(Context context)
    {
        return NorneRaOptions.getInstance(context).isDevelopmentEnvironment();
    }


}
