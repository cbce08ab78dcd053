package ru.calbeto.taxi.driver.activity;

final class FileListItem {
	final ActivitySelectFile owner;
	int type;
	String name;
	String path;
	
	FileListItem(ActivitySelectFile owner, int type, String name, String path) {
		this.owner = owner;
		this.type = type;
		this.name = name;
		this.path = path;
	}
}
