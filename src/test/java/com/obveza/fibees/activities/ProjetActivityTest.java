package com.obveza.fibees.activities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.obveza.fibees.AppTest;

import lib.database.Database;

public class ProjetActivityTest extends AppTest {
	@Test
	public void openingAProjectOpensItsSupportSearch() {
		openProject("Lille Centre");
		assertEquals(101, Database.getInstance().projet.id);
	}
}
