package ru.calbeto.taxi.driver.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class CommentViewHolder {
	ImageView image;
	TextView comment;
	View removeButton;
	View changeButton;
}
