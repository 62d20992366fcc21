package unnamed;

/**
 * Fixed point numbers with 12 fraction bits, as CLDC has no floating point on many phones.
 * toFixed(1) is 4096 and pi is 12868.
 */
public final class FixedPoint {
    private static final int ONE = 4096;
    private static final int PI = 12868;
    private static final int HALF_PI = PI / 2;

    public static int toFixed(int value) {
        return value << 12;
    }

    public static int toInt(int value) {
        return value >> 12;
    }

    public static int add(int a, int b) {
        return a + b;
    }

    public static int mul(int a, int b) {
        return (int) (((long) a * b) >> 12);
    }

    public static int div(int a, int b) {
        return (int) (((long) a << 12) / b);
    }

    /**
     * Sine of an angle in radians. The angle is folded into -pi/2..pi/2, where a Taylor series to
     * the x^7 term is within a few units of 4096.
     */
    public static int sin(int angle) {
        angle %= 2 * PI;
        if (angle > PI) {
            angle -= 2 * PI;
        }
        else if (angle < -PI) {
            angle += 2 * PI;
        }
        if (angle > HALF_PI) {
            angle = PI - angle;
        }
        else if (angle < -HALF_PI) {
            angle = -PI - angle;
        }
        int square = mul(angle, angle);
        int term = angle;
        int sum = angle;
        // Each term is the one before times -x^2 / ((2k)(2k + 1)).
        for (int k = 1; k <= 3; k++) {
            term = -mul(term, square) / ((2 * k) * (2 * k + 1));
            sum += term;
        }
        return sum;
    }

    public static int cos(int angle) {
        return sin(angle + HALF_PI);
    }
}
