package com.fr.page;

public interface PageSetCreator {
}
