/*
 * Jackson view markers: each subclass view also includes members tagged with its ancestor views.
 */
package com.elmevik.flyzuki.entities.views;

public class Views {
	public static class UpdateView {
	};

	public static class CreateView {
	};

	public static class CreateTransitionView extends CreateView {
	};

	public static class CreateTransitionWithFieldsView extends
			CreateTransitionView {
	};
}
