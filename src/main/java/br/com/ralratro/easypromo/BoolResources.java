/*
 * Holds integer constants that are used as boolean resource IDs; VouchersActivity passes
 * standalone to getResources().getBoolean to pick its login screen, so each value has to match the
 * app's generated resource table.
 */
package br.com.ralratro.easypromo;

public final class BoolResources {

    public static final int abc_action_bar_embed_tabs = 2131034112;

    public static final int abc_config_actionMenuItemAllCaps = 2131034113;

    public static final int enable_system_alarm_service_default = 2131034122;

    public static final int enable_system_foreground_service_default = 2131034123;

    public static final int enable_system_job_service_default = 2131034124;

    public static final int mtrl_btn_textappearance_all_caps = 2131034131;

    public static final int standalone = 2131034134;

    public static final int workmanager_test_configuration = 2131034135;
}
