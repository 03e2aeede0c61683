/*
 * Ninety-two mutable public static int values named a to z, A to Z, a0 to z0 and A0 to N0, whose
 * values rise strictly in declaration order. The abstract class has no behaviour of its own. The
 * fields are not final, so every read goes through the field and any assignment is seen by all
 * readers.
 */
package app.resources;

public abstract class ViewIds
{

    /**
     * a stands apart, while b through k form an unbroken run of ten consecutive values.
     */
    public static int a  = 2131361963;
    public static int b  = 2131361973;
    public static int c  = 2131361974;
    public static int d  = 2131361975;
    public static int e  = 2131361976;
    public static int f  = 2131361977;
    public static int g  = 2131361978;
    public static int h  = 2131361979;
    public static int i  = 2131361980;
    public static int j  = 2131361981;
    public static int k  = 2131361982;
    /**
     * l stands alone; m, n and o are consecutive, as are p through s, and t and u each stand
     * apart.
     */
    public static int l  = 2131362000;
    public static int m  = 2131362014;
    public static int n  = 2131362015;
    public static int o  = 2131362016;
    public static int p  = 2131362043;
    public static int q  = 2131362044;
    public static int r  = 2131362045;
    public static int s  = 2131362046;
    public static int t  = 2131362054;
    public static int u  = 2131362133;
    /**
     * v and w are consecutive, x and y are not, and z leads a run through C across the change of
     * case.
     */
    public static int v  = 2131362146;
    public static int w  = 2131362147;
    public static int x  = 2131362154;
    public static int y  = 2131362156;
    public static int z  = 2131362193;
    public static int A  = 2131362194;
    public static int B  = 2131362195;
    public static int C  = 2131362196;
    /**
     * D and E stand alone, F and G are consecutive, and H through O form a run of eight.
     */
    public static int D  = 2131362275;
    public static int E  = 2131362285;
    public static int F  = 2131362296;
    public static int G  = 2131362297;
    public static int H  = 2131362316;
    public static int I  = 2131362317;
    public static int J  = 2131362318;
    public static int K  = 2131362319;
    public static int L  = 2131362320;
    public static int M  = 2131362321;
    public static int N  = 2131362322;
    public static int O  = 2131362323;
    /**
     * P and Q are consecutive and R stands alone; S through W then run five in a row.
     */
    public static int P  = 2131362347;
    public static int Q  = 2131362348;
    public static int R  = 2131362396;
    public static int S  = 2131362434;
    public static int T  = 2131362435;
    public static int U  = 2131362436;
    public static int V  = 2131362437;
    public static int W  = 2131362438;
    /**
     * From X through N0, every value is exactly one above the previous: forty-three values in a
     * row spanning both naming series.
     */
    public static int X  = 2131362450;
    public static int Y  = 2131362451;
    public static int Z  = 2131362452;
    /**
     * a0 follows Z with no gap, so the suffixed names continue the same sequence.
     */
    public static int a0 = 2131362453;
    public static int b0 = 2131362454;
    public static int c0 = 2131362455;
    public static int d0 = 2131362456;
    public static int e0 = 2131362457;
    public static int f0 = 2131362458;
    public static int g0 = 2131362459;
    public static int h0 = 2131362460;
    public static int i0 = 2131362461;
    public static int j0 = 2131362462;
    public static int k0 = 2131362463;
    public static int l0 = 2131362464;
    public static int m0 = 2131362465;
    public static int n0 = 2131362466;
    public static int o0 = 2131362467;
    public static int p0 = 2131362468;
    public static int q0 = 2131362469;
    public static int r0 = 2131362470;
    public static int s0 = 2131362471;
    public static int t0 = 2131362472;
    public static int u0 = 2131362473;
    public static int v0 = 2131362474;
    public static int w0 = 2131362475;
    public static int x0 = 2131362476;
    public static int y0 = 2131362477;
    public static int z0 = 2131362478;
    /**
     * A0 follows z0 directly, and the uppercase suffixed names stop at N0.
     */
    public static int A0 = 2131362479;
    public static int B0 = 2131362480;
    public static int C0 = 2131362481;
    public static int D0 = 2131362482;
    public static int E0 = 2131362483;
    public static int F0 = 2131362484;
    public static int G0 = 2131362485;
    public static int H0 = 2131362486;
    public static int I0 = 2131362487;
    public static int J0 = 2131362488;
    public static int K0 = 2131362489;
    public static int L0 = 2131362490;
    public static int M0 = 2131362491;
    public static int N0 = 2131362492;

    /**
     * Empty public constructor; since the class is abstract, only a subclass could call it.
     */
    public ViewIds()
    {
    }
}
