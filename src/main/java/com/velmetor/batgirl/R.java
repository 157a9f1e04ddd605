package com.velmetor.batgirl;

public final class R {
    public static final class attr {
        /** Size of a Google Ad. */
        public static final int adSize=0x7f010000;
        /** A Google Ad Unit ID. */
        public static final int adUnitId=0x7f010001;
    }
    public static final class drawable {
        public static final int batgirl=0x7f020000;
        public static final int block_lvl12_1=0x7f020001;
        public static final int block_lvl12_2=0x7f020002;
        public static final int block_lvl12_3=0x7f020003;
        public static final int block_lvl12_4=0x7f020004;
        public static final int block_lvl12_5=0x7f020005;
        public static final int block_lvl12_6=0x7f020006;
        public static final int block_lvl34_1=0x7f020007;
        public static final int block_lvl34_2=0x7f020008;
        public static final int block_lvl34_3=0x7f020009;
        public static final int block_lvl34_4=0x7f02000a;
        public static final int block_lvl34_5=0x7f02000b;
        public static final int block_lvl34_6=0x7f02000c;
        public static final int block_lvl56_1=0x7f02000d;
        public static final int block_lvl56_2=0x7f02000e;
        public static final int block_lvl56_3=0x7f02000f;
        public static final int block_lvl56_4=0x7f020010;
        public static final int block_lvl56_5=0x7f020011;
        public static final int block_lvl56_6=0x7f020012;
        public static final int block_lvl78_1=0x7f020013;
        public static final int block_lvl78_2=0x7f020014;
        public static final int block_lvl78_3=0x7f020015;
        public static final int block_lvl78_4=0x7f020016;
        public static final int block_lvl78_5=0x7f020017;
        public static final int block_lvl78_6=0x7f020018;
        public static final int block_lvl910_1=0x7f020019;
        public static final int block_lvl910_2=0x7f02001a;
        public static final int block_lvl910_3=0x7f02001b;
        public static final int block_lvl910_4=0x7f02001c;
        public static final int block_lvl910_5=0x7f02001d;
        public static final int block_lvl910_6=0x7f02001e;
        public static final int buy_upgrade=0x7f02001f;
        public static final int cant_play_survival=0x7f020020;
        public static final int defence_line=0x7f020021;
        public static final int exit=0x7f020022;
        public static final int explosion_1=0x7f020023;
        public static final int explosion_2=0x7f020024;
        public static final int explosion_3=0x7f020025;
        public static final int explosion_4=0x7f020026;
        public static final int explosion_5=0x7f020027;
        public static final int final_wave_approaching=0x7f020028;
        public static final int iceblast_1=0x7f020029;
        public static final int iceblast_2=0x7f02002a;
        public static final int iceblast_3=0x7f02002b;
        public static final int iceblast_4=0x7f02002c;
        public static final int iceblast_5=0x7f02002d;
        public static final int icon=0x7f02002e;
        public static final int intro_background=0x7f02002f;
        public static final int kids=0x7f020030;
        public static final int level10=0x7f020031;
        public static final int level9=0x7f020032;
        public static final int level_button_goldstar=0x7f020033;
        public static final int level_button_locked10=0x7f020034;
        public static final int level_button_locked2=0x7f020035;
        public static final int level_button_locked3=0x7f020036;
        public static final int level_button_locked4=0x7f020037;
        public static final int level_button_locked5=0x7f020038;
        public static final int level_button_locked6=0x7f020039;
        public static final int level_button_locked7=0x7f02003a;
        public static final int level_button_locked8=0x7f02003b;
        public static final int level_button_locked9=0x7f02003c;
        public static final int level_button_opened1=0x7f02003d;
        public static final int level_button_opened10=0x7f02003e;
        public static final int level_button_opened2=0x7f02003f;
        public static final int level_button_opened3=0x7f020040;
        public static final int level_button_opened4=0x7f020041;
        public static final int level_button_opened5=0x7f020042;
        public static final int level_button_opened6=0x7f020043;
        public static final int level_button_opened7=0x7f020044;
        public static final int level_button_opened8=0x7f020045;
        public static final int level_button_opened9=0x7f020046;
        public static final int level_button_silverstar=0x7f020047;
        public static final int level_complete_gold=0x7f020048;
        public static final int level_complete_silver=0x7f020049;
        public static final int level_failed=0x7f02004a;
        public static final int level_locked=0x7f02004b;
        public static final int levels12=0x7f02004c;
        public static final int levels34=0x7f02004d;
        public static final int levels56=0x7f02004e;
        public static final int levels78=0x7f02004f;
        public static final int loading=0x7f020050;
        public static final int logo=0x7f020051;
        public static final int menu_logo=0x7f020052;
        public static final int monster_ball_1=0x7f020053;
        public static final int monster_ball_2=0x7f020054;
        public static final int monster_ball_3=0x7f020055;
        public static final int monster_ball_4=0x7f020056;
        public static final int music_off=0x7f020057;
        public static final int music_on=0x7f020058;
        public static final int no_enough_credit=0x7f020059;
        public static final int no_more_upgrades=0x7f02005a;
        public static final int normal_monster_1=0x7f02005b;
        public static final int normal_monster_10=0x7f02005c;
        public static final int normal_monster_2=0x7f02005d;
        public static final int normal_monster_3=0x7f02005e;
        public static final int normal_monster_4=0x7f02005f;
        public static final int normal_monster_5=0x7f020060;
        public static final int normal_monster_6=0x7f020061;
        public static final int normal_monster_7=0x7f020062;
        public static final int normal_monster_8=0x7f020063;
        public static final int normal_monster_9=0x7f020064;
        public static final int oil_spill=0x7f020065;
        public static final int orange_powerup=0x7f020066;
        public static final int pause=0x7f020067;
        public static final int play=0x7f020068;
        public static final int player_ball_1=0x7f020069;
        public static final int player_ball_2=0x7f02006a;
        public static final int player_ball_3=0x7f02006b;
        public static final int player_ball_4=0x7f02006c;
        public static final int project_monster_1=0x7f02006d;
        public static final int project_monster_2=0x7f02006e;
        public static final int project_monster_3=0x7f02006f;
        public static final int project_monster_4=0x7f020070;
        public static final int project_monster_5=0x7f020071;
        public static final int project_monster_6=0x7f020072;
        public static final int project_monster_7=0x7f020073;
        public static final int project_monster_8=0x7f020074;
        public static final int project_monster_fill_1=0x7f020075;
        public static final int project_monster_fill_10=0x7f020076;
        public static final int project_monster_fill_2=0x7f020077;
        public static final int project_monster_fill_3=0x7f020078;
        public static final int project_monster_fill_4=0x7f020079;
        public static final int project_monster_fill_5=0x7f02007a;
        public static final int project_monster_fill_6=0x7f02007b;
        public static final int project_monster_fill_7=0x7f02007c;
        public static final int project_monster_fill_8=0x7f02007d;
        public static final int project_monster_fill_9=0x7f02007e;
        public static final int purple_powerup=0x7f02007f;
        public static final int save_the_world=0x7f020080;
        public static final int silver_star=0x7f020081;
        public static final int sound_off=0x7f020082;
        public static final int sound_on=0x7f020083;
        public static final int splash_monster_1=0x7f020084;
        public static final int splash_monster_2=0x7f020085;
        public static final int splash_monster_3=0x7f020086;
        public static final int splash_monster_4=0x7f020087;
        public static final int splash_monster_5=0x7f020088;
        public static final int splash_monster_6=0x7f020089;
        public static final int splash_monster_7=0x7f02008a;
        public static final int splash_monster_8=0x7f02008b;
        public static final int strong_monster_1=0x7f02008c;
        public static final int strong_monster_2=0x7f02008d;
        public static final int strong_monster_3=0x7f02008e;
        public static final int strong_monster_4=0x7f02008f;
        public static final int strong_monster_5=0x7f020090;
        public static final int strong_monster_6=0x7f020091;
        public static final int strong_monster_7=0x7f020092;
        public static final int strong_monster_8=0x7f020093;
        public static final int survival=0x7f020094;
        public static final int survival_locked=0x7f020095;
        public static final int tip_level_1=0x7f020096;
        public static final int tip_level_2=0x7f020097;
        public static final int tip_level_kid=0x7f020098;
        public static final int turret=0x7f020099;
        public static final int turret_prepare=0x7f02009a;
        public static final int upgrades=0x7f02009b;
        public static final int wave_approaching=0x7f02009c;
    }
    public static final class id {
        public static final int BANNER=0x7f050000;
        public static final int IAB_MRECT=0x7f050001;
        public static final int IAB_BANNER=0x7f050002;
        public static final int IAB_LEADERBOARD=0x7f050003;
        public static final int main=0x7f050004;
        public static final int gameView=0x7f050005;
        public static final int adView=0x7f050006;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int boss_1=0x7f040000;
        public static final int boss_2=0x7f040001;
        public static final int boss_death_1=0x7f040002;
        public static final int boss_death_2=0x7f040003;
        public static final int boss_death_3=0x7f040004;
        public static final int castle_break=0x7f040005;
        public static final int electric=0x7f040006;
        public static final int error=0x7f040007;
        public static final int explosion=0x7f040008;
        public static final int fireline=0x7f040009;
        public static final int hit_drag=0x7f04000a;
        public static final int hit_hold=0x7f04000b;
        public static final int iceblast=0x7f04000c;
        public static final int menu=0x7f04000d;
        public static final int monster_1=0x7f04000e;
        public static final int monster_2=0x7f04000f;
        public static final int monster_3=0x7f040010;
        public static final int monster_4=0x7f040011;
        public static final int monster_death_1=0x7f040012;
        public static final int monster_death_2=0x7f040013;
        public static final int monster_fire=0x7f040014;
        public static final int monster_hit=0x7f040015;
        public static final int select=0x7f040016;
    }
    public static final class string {
        public static final int hello=0x7f060000;
        public static final int app_name=0x7f060001;
    }
    public static final class styleable {
        /** Attributes of the AdView: adSize and adUnitId. */
        public static final int[] com_google_ads_AdView = {
            0x7f010000, 0x7f010001
        };
        /** Offset of adSize in {@link #com_google_ads_AdView}. */
        public static final int com_google_ads_AdView_adSize = 0;
        /** Offset of adUnitId in {@link #com_google_ads_AdView}. */
        public static final int com_google_ads_AdView_adUnitId = 1;
    }
}
