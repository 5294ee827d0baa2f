package net.ixdalix.apps.android.sqlnote;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int facebook_icon=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int icon_bak=0x7f020002;
        public static final int icon_daum=0x7f020003;
        public static final int icon_facebook=0x7f020004;
        public static final int icon_false=0x7f020005;
        public static final int icon_gmail=0x7f020006;
        public static final int icon_messages=0x7f020007;
        public static final int icon_naver=0x7f020008;
        public static final int icon_settings=0x7f020009;
        public static final int icon_true=0x7f02000a;
        public static final int icon_wordpress=0x7f02000b;
    }
    public static final class id {
        public static final int blog_url_textview=0x7f05000d;
        public static final int change_account_button=0x7f050012;
        public static final int clear_button=0x7f05000a;
        public static final int created_at=0x7f050005;
        public static final int description_editText=0x7f05000f;
        public static final int history_button=0x7f050009;
        public static final int history_listView=0x7f050007;
        public static final int menu_facebook=0x7f050015;
        public static final int menu_mail=0x7f050013;
        public static final int menu_sms=0x7f050014;
        public static final int menu_wordpress=0x7f050016;
        public static final int password_editText=0x7f050002;
        public static final int run_button=0x7f05000b;
        public static final int send_button=0x7f050011;
        public static final int sql_edit_text=0x7f050008;
        public static final int sql_item=0x7f050006;
        public static final int submit_button=0x7f050003;
        public static final int success_icon=0x7f050004;
        public static final int tags_editText=0x7f050010;
        public static final int title_editText=0x7f05000e;
        public static final int url_editText=0x7f050000;
        public static final int username_editText=0x7f050001;
        public static final int web_engine=0x7f05000c;
    }
    public static final class layout {
        public static final int auth_layout=0x7f030000;
        public static final int history_item=0x7f030001;
        public static final int history_layout=0x7f030002;
        public static final int main=0x7f030003;
        public static final int sender_layout=0x7f030004;
    }
    public static final class menu {
        public static final int history_menu=0x7f060000;
        public static final int main_menu=0x7f060001;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int delete=0x7f04000c;
        public static final int hello=0x7f040000;
        public static final int menu_daum=0x7f040007;
        public static final int menu_facebook=0x7f040002;
        public static final int menu_mail=0x7f040003;
        public static final int menu_naver=0x7f040006;
        public static final int menu_settings=0x7f040008;
        public static final int menu_sms=0x7f040004;
        public static final int menu_wordpress=0x7f040005;
        public static final int post=0x7f04000b;
        public static final int request=0x7f040009;
        public static final int upload=0x7f04000a;
    }
}
