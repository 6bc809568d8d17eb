package com.ss.android.downloadlib;

public final class R {
	public R() {
	}

	public static final class color {
		public static int ad_download_bg_progress_textview_downloading = com.bytedance.sdk.openadsdk.R.color.ad_download_bg_progress_textview_downloading;
		public static int bg_progress_completed = com.bytedance.sdk.openadsdk.R.color.bg_progress_completed;
		public static int detail_download_bg = com.bytedance.sdk.openadsdk.R.color.detail_download_bg;
		public static int detail_download_blue = com.bytedance.sdk.openadsdk.R.color.detail_download_blue;
		public static int detail_download_blue_pressed = com.bytedance.sdk.openadsdk.R.color.detail_download_blue_pressed;
		public static int detail_download_divider = com.bytedance.sdk.openadsdk.R.color.detail_download_divider;
		public static int detail_download_gray = com.bytedance.sdk.openadsdk.R.color.detail_download_gray;
		public static int detail_download_white = com.bytedance.sdk.openadsdk.R.color.detail_download_white;
		public static int detail_download_white_pressed = com.bytedance.sdk.openadsdk.R.color.detail_download_white_pressed;
		public static int ditransparent = com.bytedance.sdk.openadsdk.R.color.ditransparent;
		public static int notification_material_background_color = com.bytedance.sdk.openadsdk.R.color.notification_material_background_color;
		public static int notification_title = com.bytedance.sdk.openadsdk.R.color.notification_title;
		public static int s1 = com.bytedance.sdk.openadsdk.R.color.s1;
		public static int s13 = com.bytedance.sdk.openadsdk.R.color.s13;
		public static int s18 = com.bytedance.sdk.openadsdk.R.color.s18;
		public static int s4 = com.bytedance.sdk.openadsdk.R.color.s4;
		public static int s8 = com.bytedance.sdk.openadsdk.R.color.s8;
		public static int ssxinbaise4 = com.bytedance.sdk.openadsdk.R.color.ssxinbaise4;
		public static int ssxinheihui1 = com.bytedance.sdk.openadsdk.R.color.ssxinheihui1;
		public static int ssxinheihui1_press = com.bytedance.sdk.openadsdk.R.color.ssxinheihui1_press;
		public static int ssxinheihui3 = com.bytedance.sdk.openadsdk.R.color.ssxinheihui3;
		public static int ssxinheihui3_press = com.bytedance.sdk.openadsdk.R.color.ssxinheihui3_press;
		public static int ssxinheihui4 = com.bytedance.sdk.openadsdk.R.color.ssxinheihui4;
		public static int ssxinyejianheise1 = com.bytedance.sdk.openadsdk.R.color.ssxinyejianheise1;
		public static int ssxinyejianheise1_press = com.bytedance.sdk.openadsdk.R.color.ssxinyejianheise1_press;
		public static int ssxinyejianheise2 = com.bytedance.sdk.openadsdk.R.color.ssxinyejianheise2;
		public static int ssxinzi3 = com.bytedance.sdk.openadsdk.R.color.ssxinzi3;
		public static int ssxinzi3_press = com.bytedance.sdk.openadsdk.R.color.ssxinzi3_press;
		public static int ssxinzi3_selected = com.bytedance.sdk.openadsdk.R.color.ssxinzi3_selected;

		public color() {
		}
	}

	public static final class dimen {
		public static int download_button_radius = com.bytedance.sdk.openadsdk.R.dimen.download_button_radius;

		public dimen() {
		}
	}

	public static final class drawable {
		public static int action_bg = com.bytedance.sdk.openadsdk.R.drawable.action_bg;
		public static int ad_detail_download_progress = com.bytedance.sdk.openadsdk.R.drawable.ad_detail_download_progress;
		public static int detail_download_bg = com.bytedance.sdk.openadsdk.R.drawable.detail_download_bg;
		public static int detail_download_progress_bar_horizontal = com.bytedance.sdk.openadsdk.R.drawable.detail_download_progress_bar_horizontal;
		public static int detail_download_success_bg = com.bytedance.sdk.openadsdk.R.drawable.detail_download_success_bg;
		public static int doneicon_popup_textpage = com.bytedance.sdk.openadsdk.R.drawable.doneicon_popup_textpage;
		public static int download_action_bg = com.bytedance.sdk.openadsdk.R.drawable.download_action_bg;
		public static int download_black_selector = com.bytedance.sdk.openadsdk.R.drawable.download_black_selector;
		public static int download_blue_selector = com.bytedance.sdk.openadsdk.R.drawable.download_blue_selector;
		public static int download_button_bg = com.bytedance.sdk.openadsdk.R.drawable.download_button_bg;
		public static int download_close_icon = com.bytedance.sdk.openadsdk.R.drawable.download_close_icon;
		public static int download_progress_bar_horizontal = com.bytedance.sdk.openadsdk.R.drawable.download_progress_bar_horizontal;
		public static int download_progress_bar_horizontal_night = com.bytedance.sdk.openadsdk.R.drawable.download_progress_bar_horizontal_night;

		public drawable() {
		}
	}

	public static final class layout {
		public static int activity_interation_layout = com.bytedance.sdk.openadsdk.R.layout.activity_interation_layout;
		public static int appdownloader_notification_layout = com.bytedance.sdk.openadsdk.R.layout.appdownloader_notification_layout;
		public static int download_network_warn_dialog = com.bytedance.sdk.openadsdk.R.layout.download_network_warn_dialog;
		public static int download_notification_layout = com.bytedance.sdk.openadsdk.R.layout.download_notification_layout;

		public layout() {
		}
	}

	public static final class string {
		public static int ad_download_open_third_app_denied = com.bytedance.sdk.openadsdk.R.string.ad_download_open_third_app_denied;
		public static int ad_download_permission_denied = com.bytedance.sdk.openadsdk.R.string.ad_download_permission_denied;
		public static int app_download_confirm = com.bytedance.sdk.openadsdk.R.string.app_download_confirm;
		public static int app_name = com.bytedance.sdk.openadsdk.R.string.app_name;
		public static int back_dialog_cancel_install = com.bytedance.sdk.openadsdk.R.string.back_dialog_cancel_install;
		public static int back_dialog_confirm_title = com.bytedance.sdk.openadsdk.R.string.back_dialog_confirm_title;
		public static int back_dialog_default_app_name = com.bytedance.sdk.openadsdk.R.string.back_dialog_default_app_name;
		public static int back_dialog_exit = com.bytedance.sdk.openadsdk.R.string.back_dialog_exit;
		public static int back_dialog_install = com.bytedance.sdk.openadsdk.R.string.back_dialog_install;
		public static int back_dialog_message = com.bytedance.sdk.openadsdk.R.string.back_dialog_message;
		public static int back_dialog_title = com.bytedance.sdk.openadsdk.R.string.back_dialog_title;
		public static int button_cancel_download = com.bytedance.sdk.openadsdk.R.string.button_cancel_download;
		public static int button_queue_for_wifi = com.bytedance.sdk.openadsdk.R.string.button_queue_for_wifi;
		public static int button_start_now = com.bytedance.sdk.openadsdk.R.string.button_start_now;
		public static int cancel = com.bytedance.sdk.openadsdk.R.string.cancel;
		public static int confirm = com.bytedance.sdk.openadsdk.R.string.confirm;
		public static int detail_download = com.bytedance.sdk.openadsdk.R.string.detail_download;
		public static int detail_download_install = com.bytedance.sdk.openadsdk.R.string.detail_download_install;
		public static int detail_download_open = com.bytedance.sdk.openadsdk.R.string.detail_download_open;
		public static int detail_download_pause = com.bytedance.sdk.openadsdk.R.string.detail_download_pause;
		public static int detail_download_restart = com.bytedance.sdk.openadsdk.R.string.detail_download_restart;
		public static int detail_download_resume = com.bytedance.sdk.openadsdk.R.string.detail_download_resume;
		public static int detail_pause_download = com.bytedance.sdk.openadsdk.R.string.detail_pause_download;
		public static int detail_resume_download = com.bytedance.sdk.openadsdk.R.string.detail_resume_download;
		public static int download_manage_toast = com.bytedance.sdk.openadsdk.R.string.download_manage_toast;
		public static int download_manager_notifiction_downloaded = com.bytedance.sdk.openadsdk.R.string.download_manager_notifiction_downloaded;
		public static int download_no_application_title = com.bytedance.sdk.openadsdk.R.string.download_no_application_title;
		public static int download_percent = com.bytedance.sdk.openadsdk.R.string.download_percent;
		public static int download_remaining = com.bytedance.sdk.openadsdk.R.string.download_remaining;
		public static int download_unknown_title = com.bytedance.sdk.openadsdk.R.string.download_unknown_title;
		public static int duration_hours = com.bytedance.sdk.openadsdk.R.string.duration_hours;
		public static int duration_minutes = com.bytedance.sdk.openadsdk.R.string.duration_minutes;
		public static int duration_seconds = com.bytedance.sdk.openadsdk.R.string.duration_seconds;
		public static int execute_delay_download_toast = com.bytedance.sdk.openadsdk.R.string.execute_delay_download_toast;
		public static int file_download_confirm = com.bytedance.sdk.openadsdk.R.string.file_download_confirm;
		public static int label_cancel = com.bytedance.sdk.openadsdk.R.string.label_cancel;
		public static int label_confirm = com.bytedance.sdk.openadsdk.R.string.label_confirm;
		public static int label_ok = com.bytedance.sdk.openadsdk.R.string.label_ok;
		public static int landing_page_download_toast_file_manager = com.bytedance.sdk.openadsdk.R.string.landing_page_download_toast_file_manager;
		public static int landing_page_download_toast_mine = com.bytedance.sdk.openadsdk.R.string.landing_page_download_toast_mine;
		public static int network_dialog_warn_continue_download = com.bytedance.sdk.openadsdk.R.string.network_dialog_warn_continue_download;
		public static int network_dialog_warn_message = com.bytedance.sdk.openadsdk.R.string.network_dialog_warn_message;
		public static int network_dialog_warn_order_wifi_download = com.bytedance.sdk.openadsdk.R.string.network_dialog_warn_order_wifi_download;
		public static int network_dialog_warn_title = com.bytedance.sdk.openadsdk.R.string.network_dialog_warn_title;
		public static int network_disallow_dialog_warn_message = com.bytedance.sdk.openadsdk.R.string.network_disallow_dialog_warn_message;
		public static int notification_download = com.bytedance.sdk.openadsdk.R.string.notification_download;
		public static int notification_download_complete = com.bytedance.sdk.openadsdk.R.string.notification_download_complete;
		public static int notification_download_complete_open = com.bytedance.sdk.openadsdk.R.string.notification_download_complete_open;
		public static int notification_download_delete = com.bytedance.sdk.openadsdk.R.string.notification_download_delete;
		public static int notification_download_failed = com.bytedance.sdk.openadsdk.R.string.notification_download_failed;
		public static int notification_download_install = com.bytedance.sdk.openadsdk.R.string.notification_download_install;
		public static int notification_download_open = com.bytedance.sdk.openadsdk.R.string.notification_download_open;
		public static int notification_download_pause = com.bytedance.sdk.openadsdk.R.string.notification_download_pause;
		public static int notification_download_restart = com.bytedance.sdk.openadsdk.R.string.notification_download_restart;
		public static int notification_download_resume = com.bytedance.sdk.openadsdk.R.string.notification_download_resume;
		public static int notification_download_space_failed = com.bytedance.sdk.openadsdk.R.string.notification_download_space_failed;
		public static int notification_downloading = com.bytedance.sdk.openadsdk.R.string.notification_downloading;
		public static int notification_need_wifi_for_size = com.bytedance.sdk.openadsdk.R.string.notification_need_wifi_for_size;
		public static int notification_paused_in_background = com.bytedance.sdk.openadsdk.R.string.notification_paused_in_background;
		public static int ok = com.bytedance.sdk.openadsdk.R.string.ok;
		public static int open = com.bytedance.sdk.openadsdk.R.string.open;
		public static int open_app_dialog_default_app_name = com.bytedance.sdk.openadsdk.R.string.open_app_dialog_default_app_name;
		public static int open_app_dialog_message = com.bytedance.sdk.openadsdk.R.string.open_app_dialog_message;
		public static int open_app_dialog_title = com.bytedance.sdk.openadsdk.R.string.open_app_dialog_title;
		public static int open_app_failed_toast = com.bytedance.sdk.openadsdk.R.string.open_app_failed_toast;
		public static int sdk_name = com.bytedance.sdk.openadsdk.R.string.sdk_name;
		public static int tip = com.bytedance.sdk.openadsdk.R.string.tip;
		public static int toast_download_app = com.bytedance.sdk.openadsdk.R.string.toast_download_app;
		public static int wifi_recommended_body = com.bytedance.sdk.openadsdk.R.string.wifi_recommended_body;
		public static int wifi_recommended_title = com.bytedance.sdk.openadsdk.R.string.wifi_recommended_title;
		public static int wifi_required_body = com.bytedance.sdk.openadsdk.R.string.wifi_required_body;
		public static int wifi_required_title = com.bytedance.sdk.openadsdk.R.string.wifi_required_title;

		public string() {
		}
	}

	public static final class style {
		public static int AppBaseTheme = com.bytedance.sdk.openadsdk.R.style.AppBaseTheme;
		public static int AppTheme = com.bytedance.sdk.openadsdk.R.style.AppTheme;
		public static int NotificationText = com.bytedance.sdk.openadsdk.R.style.NotificationText;
		public static int NotificationTitle = com.bytedance.sdk.openadsdk.R.style.NotificationTitle;
		public static int appad_detail_download_progress_bar = com.bytedance.sdk.openadsdk.R.style.appad_detail_download_progress_bar;
		public static int download_progress_bar = com.bytedance.sdk.openadsdk.R.style.download_progress_bar;

		public style() {
		}
	}

	public static final class id {
		public static int action = com.bytedance.sdk.openadsdk.R.id.action;
		public static int btn_close_network_warn_dialog = com.bytedance.sdk.openadsdk.R.id.btn_close_network_warn_dialog;
		public static int btn_continue_download = com.bytedance.sdk.openadsdk.R.id.btn_continue_download;
		public static int btn_order_wifi_download = com.bytedance.sdk.openadsdk.R.id.btn_order_wifi_download;
		public static int desc = com.bytedance.sdk.openadsdk.R.id.desc;
		public static int download_progress = com.bytedance.sdk.openadsdk.R.id.download_progress;
		public static int download_size = com.bytedance.sdk.openadsdk.R.id.download_size;
		public static int download_status = com.bytedance.sdk.openadsdk.R.id.download_status;
		public static int download_success = com.bytedance.sdk.openadsdk.R.id.download_success;
		public static int download_success_size = com.bytedance.sdk.openadsdk.R.id.download_success_size;
		public static int download_success_status = com.bytedance.sdk.openadsdk.R.id.download_success_status;
		public static int download_text = com.bytedance.sdk.openadsdk.R.id.download_text;
		public static int icon = com.bytedance.sdk.openadsdk.R.id.icon;
		public static int root = com.bytedance.sdk.openadsdk.R.id.root;
		public static int tv_network_warn_message = com.bytedance.sdk.openadsdk.R.id.tv_network_warn_message;
		public static int tv_network_warn_title = com.bytedance.sdk.openadsdk.R.id.tv_network_warn_title;

		public id() {
		}
	}
}
