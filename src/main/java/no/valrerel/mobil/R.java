package no.valrerel.mobil;

public final class R {
    public static final class layout { public static final int action = 0x7f040000, home = 0x7f040001; }
    public static final class id { public static final int actions = 0x7f030000, description = 0x7f030001, icon = 0x7f030002, page = 0x7f030003, title = 0x7f030004; }
    public static final class drawable {
        public static final int card = 0x7f020000, icon_background = 0x7f020006, oba_logo = 0x7f020007, oba_wordmark = 0x7f020008;
        public static final int ic_store = 0x7f020005, ic_edit = 0x7f020004, ic_dashboard = 0x7f020003, ic_bell = 0x7f020001, ic_chevron = 0x7f020002;
    }
    public static final class color { public static final int gold = 0x7f010000, ink = 0x7f010001, paper = 0x7f010002, subtle = 0x7f010003; }
    public static final class style { public static final int ActionCard = 0x7f050000, ActionText = 0x7f050001, ActionTitle = 0x7f050002, ObaTheme = 0x7f050003; }
}
