/*
 * Holds one static flag that starts false. consumeFlag returns its current value, and the false
 * path stores false again, so the flag is left as it was.
 */
package com.zenveria.android;

public class OneTimeFlag
{
    private static boolean flag = false;

    public static boolean consumeFlag()
    {
        boolean ret;
        
        if (flag)
        {
            ret = true;
        }
        else
        {
            ret = false;
            
            flag = false;
        }
                
        return ret;
    }
}
