/*
 * Factory that creates a new UrlConnectionStack on each call; DEFAULT is one shared instance.
 */
package net.jalvovia;

public class DefaultStackFactory implements StackFactory {
	public static DefaultStackFactory DEFAULT = new DefaultStackFactory();


	@Override
	public HttpStack createStack() {
		return new UrlConnectionStack();
	}
}
