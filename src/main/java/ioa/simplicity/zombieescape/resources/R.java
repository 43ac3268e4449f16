package ioa.simplicity.zombieescape.resources;

public final class R {
    public static final class xml {
    
        public static final int network_security_config = 2131755008;
    
        private xml() {
        }
    }

    private R() {
    }
}
