/*
 * Wraps a location policy object and exposes three of its operations. Each one is resolved by name
 * and parameter types on the object's class through AMethod and then invoked reflectively. An
 * IOException from the call is logged, and the method falls back to doing nothing, returning false
 * or returning null. A single shared instance is handed out by getInstance.
 */
package com.jalmelio.client.samsung2client.samsung;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.AMethod;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public class SamsungLocationPolicy extends SamsungPolicyBase
{
    private static SamsungLocationPolicy mInstance = null;

    private SamsungLocationPolicy(Object policyInstance)
    {
        super(policyInstance, "getLocationPolicy");
    }

    /**
     * The instance is created on the first call only; later calls return it and ignore their
     * argument.
     */
    static SamsungLocationPolicy getInstance(Object policyInstance)
    {
        if (mInstance == null)
        {
            mInstance = new SamsungLocationPolicy(policyInstance);
        }
        return mInstance;
    }

    public void setLocationProviderState(String provider, boolean enable)
    {
        // boolean.class, not Boolean.class, so the lookup matches a primitive boolean parameter.
        Class[] parameterTypes = new Class[] { String.class, boolean.class };
        Class<?> cls = mPolicyInstance.getClass();
        Method setLocationProviderState = AMethod.getMethod(cls, "setLocationProviderState", parameterTypes);
        try
        {
            AMethod.invokeMethod(mPolicyInstance, setLocationProviderState, provider, enable);
        }
        catch (IOException e)
        {
            ALog.e("Samsung", "IOException: " + e.getMessage());
        }
    }

    public boolean getLocationProviderState(String provider)
    {
        Class cls = mPolicyInstance.getClass();
        Method getLocationProviderState = AMethod.getMethod(cls, "getLocationProviderState", new Class[] {String.class});
        try
        {
            Object ret = AMethod.invokeMethod(mPolicyInstance, getLocationProviderState, provider);
            // The result is read through toString, so only a value whose text is true, in any
            // letter case, gives true; a null result or an IOException gives false.
            if (null != ret)
                return Boolean.parseBoolean(ret.toString());
        }
        catch (IOException e)
        {
            ALog.e("Samsung", "IOException: " + e.getMessage());
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public List<String> getAllLocationProviders()
    {
        Class cls = mPolicyInstance.getClass();
        // A null parameter-type array looks up the method that takes no parameters; the result is
        // cast unchecked to a list of strings.
        Method getAllLocationProviders = AMethod.getMethod(cls, "getAllLocationProviders",(Class[]) null);
        try
        {
            return (List<String>) AMethod.invokeMethod(mPolicyInstance, getAllLocationProviders);
        }
        catch (IOException e)
        {
            ALog.e("Samsung", "IOException: " + e.getMessage());
        }
        return null;
    }
}
