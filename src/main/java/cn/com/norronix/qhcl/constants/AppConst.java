/*
 * Shared string constants; GUIDE is the only one here.
 */
package cn.com.norronix.qhcl.constants;

public interface AppConst {
    public static final String GUIDE = "guide";
}
