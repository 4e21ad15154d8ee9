package com.alvero.plugin.netbeans70;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ProfileServerTaskTest {
    @Test
    void refusesADirectoryThatIsNoIdeProject(@TempDir Path dir) {
        Project project = new Project();
        // The temporary directory holds no project, so findProject returns null.
        project.setBaseDir(dir.toFile());
        ProfileServerTask task = new ProfileServerTask();
        task.setProject(project);
        BuildException e = assertThrows(BuildException.class, task::execute);
        assertEquals("Cannot find project (findProject returned null)", e.getMessage());
        // A failed execute must leave ready true; otherwise getState would keep reporting that the
        // profiler is starting.
        assertTrue(ProfilerSupport.ready);
    }
}
