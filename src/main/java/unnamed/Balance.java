/*
 * Fixed combat tuning tables. Fighter.applyDamage reads DAMAGE_THRESHOLDS as percentages of 1000
 * health, DAMAGE_SCALES and GUARD_SCALES as percentages applied to damage, and SKILL_PARAMS by
 * character type and attack.
 */
package unnamed;

public class Balance {

	public static final int[] OPPONENT_HEALTH = {1350, 1200, 930, 1100};
	public static final short[] DAMAGE_THRESHOLDS = {15, 25, 50, 100};
	public static final short[] DAMAGE_SCALES = {75, 90, 95, 100};
	public static final short[] COMBO_SCALES = {90, 60, 100};
	public static final short[][] SKILL_PARAMS =
			{{90, 60, 100}, {80, 90, 115}, {60, 90, 130}, {80, 120, 135}};

	public static final short[] GUARD_SCALES = {0, 20, 100};
	public static final short[] EXTRA_SCALES = {0, 40, 100};
}
