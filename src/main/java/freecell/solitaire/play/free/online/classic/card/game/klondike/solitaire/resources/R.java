package freecell.solitaire.play.free.online.classic.card.game.klondike.solitaire.resources;

public final class R {
    private R() {}
    public static final class xml {
        private xml() {}
        public static final int network_security_config = 2131951617;
    }
    public static final class string {
        private string() {}
        public static final int short_cut_name = 2131755204;
    }
    public static final class drawable {
        private drawable() {}
        public static final int icon = 2131165470;
        public static final int notify_icon_small = 2131165591;
    }


}
