package com.bytedance.sdk.openadsdk;

/**
 * Plain stand-in for the resource ids of the Pangle ad SDK, which no registry serves here: every
 * field that com.ss.android.downloadad.R and downloadlib.R read, as a plain int (no such resource
 * exists in the app).
 */
public final class R {

    public static final class drawable {
        public static int action_bg, ad_detail_download_progress, detail_download_bg,
                detail_download_progress_bar_horizontal, detail_download_success_bg,
                doneicon_popup_textpage, download_action_bg, download_black_selector,
                download_blue_selector, download_button_bg, download_close_icon,
                download_progress_bar_horizontal, download_progress_bar_horizontal_night;
    }

    public static final class color {
        public static int ad_download_bg_progress_textview_downloading, bg_progress_completed,
                detail_download_bg, detail_download_blue, detail_download_blue_pressed,
                detail_download_divider, detail_download_gray, detail_download_white,
                detail_download_white_pressed, ditransparent,
                notification_material_background_color, notification_title, s1, s13, s18, s4, s8,
                ssxinbaise4, ssxinheihui1, ssxinheihui1_press, ssxinheihui3, ssxinheihui3_press,
                ssxinheihui4, ssxinyejianheise1, ssxinyejianheise1_press, ssxinyejianheise2,
                ssxinzi3, ssxinzi3_press, ssxinzi3_selected;
    }

    public static final class id {
        public static int action, btn_close_network_warn_dialog, btn_continue_download,
                btn_order_wifi_download, desc, download_progress, download_size, download_status,
                download_success, download_success_size, download_success_status, download_text,
                icon, root, tv_network_warn_message, tv_network_warn_title;
    }

    public static final class layout {
        public static int activity_interation_layout, appdownloader_notification_layout,
                download_network_warn_dialog, download_notification_layout;
    }

    public static final class string {
        public static int ad_download_open_third_app_denied, ad_download_permission_denied,
                app_download_confirm, app_name, back_dialog_cancel_install,
                back_dialog_confirm_title, back_dialog_default_app_name, back_dialog_exit,
                back_dialog_install, back_dialog_message, back_dialog_title,
                button_cancel_download, button_queue_for_wifi, button_start_now, cancel, confirm,
                detail_download, detail_download_install, detail_download_open,
                detail_download_pause, detail_download_restart, detail_download_resume,
                detail_pause_download, detail_resume_download, download_manage_toast,
                download_manager_notifiction_downloaded, download_no_application_title,
                download_percent, download_remaining, download_unknown_title, duration_hours,
                duration_minutes, duration_seconds, execute_delay_download_toast,
                file_download_confirm, label_cancel, label_confirm, label_ok,
                landing_page_download_toast_file_manager, landing_page_download_toast_mine,
                network_dialog_warn_continue_download, network_dialog_warn_message,
                network_dialog_warn_order_wifi_download, network_dialog_warn_title,
                network_disallow_dialog_warn_message, notification_download,
                notification_download_complete, notification_download_complete_open,
                notification_download_delete, notification_download_failed,
                notification_download_install, notification_download_open,
                notification_download_pause, notification_download_restart,
                notification_download_resume, notification_download_space_failed,
                notification_downloading, notification_need_wifi_for_size,
                notification_paused_in_background, ok, open, open_app_dialog_default_app_name,
                open_app_dialog_message, open_app_dialog_title, open_app_failed_toast, sdk_name,
                tip, toast_download_app, wifi_recommended_body, wifi_recommended_title,
                wifi_required_body, wifi_required_title;
    }

    public static final class style {
        public static int AppBaseTheme, AppTheme, NotificationText, NotificationTitle,
                appad_detail_download_progress_bar, download_progress_bar;
    }

    public static final class dimen {
        public static int download_button_radius;
    }
}
