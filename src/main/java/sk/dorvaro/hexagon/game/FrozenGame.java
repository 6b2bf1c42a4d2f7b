package sk.dorvaro.hexagon.game;

public class FrozenGame {
	public static boolean finished = false;
}
