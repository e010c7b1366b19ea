package com.norbevia.localizationkit;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Tests that run over a fresh Fixture in a temporary folder. */
abstract class FixtureTest
{
    @TempDir
    Path dir;

    Fixture f;

    @BeforeEach
    void createFixture() throws Exception
    {
        f = new Fixture(dir);
    }
}
