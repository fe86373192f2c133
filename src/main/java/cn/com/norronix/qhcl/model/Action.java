/*
 * Carries either a tab index or a named action with extra text; fields the chosen constructor
 * skips stay 0 or null.
 */
package cn.com.norronix.qhcl.model;

public class Action {
    public static final String ROUTE_CHANGE = "route_change";

    public int tab;
    /**
     * action name
     */
    public String actionName;
    /**
     * extra data of action
     */
    public String extra;

    public Action(int tab) {
        this.tab = tab;
    }

    public Action(String actionName, String extra) {
        this.actionName = actionName;
        this.extra = extra;
    }
}
