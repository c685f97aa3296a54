/*
 * Plain data holder for one reward tier: a score threshold, reward entries and a mode string, with
 * a no-argument constructor for Gson.
 */
package solnotro.data;

import java.util.List;

public class RewardConfig {
    public int score;
    public List<String> reward;
    public String mode;

    public RewardConfig() {}

    public RewardConfig(int score, List<String> reward, String mode) {
        this.score = score;
        this.reward = reward;
        this.mode = mode;
    }
}
