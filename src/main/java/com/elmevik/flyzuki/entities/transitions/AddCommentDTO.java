/*
 * Holds one comment under the key add, which Jackson reads or writes only while CreateView or one
 * of its subclass views is active.
 */
package com.elmevik.flyzuki.entities.transitions;

import com.fasterxml.jackson.annotation.JsonView;
import com.elmevik.flyzuki.entities.BaseDTO;
import com.elmevik.flyzuki.entities.CommentDTO;
import com.elmevik.flyzuki.entities.views.Views;

public class AddCommentDTO extends BaseDTO {

	@JsonView(Views.CreateView.class)
	private CommentDTO add;

	public CommentDTO getAdd() {
		return add;
	}

	public void setAdd(CommentDTO add) {
		this.add = add;
	}

	
}
