package app.config;

/**
 * The store the build is sold through; it also decides the store links and the sign-in offered
 * (Google auto-login appears only for GOOGLE).
 */
public enum LoginProvider {
	GOOGLE,
	AMAZON,
	APPLE
}
